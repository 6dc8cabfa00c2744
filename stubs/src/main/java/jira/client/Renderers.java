// Stand-in for the host application's list cell renderers, written from its callers.
package jira.client;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class Renderers {
  public static final ListCellRenderer DEFAULT = new DefaultListCellRenderer();

  public static ListCellRenderer plainText() {
    return new DefaultListCellRenderer();
  }

  /**
   * Renders the converted value with the renderer.
   */
  public static ListCellRenderer converted(final ListCellRenderer renderer, final FieldKeyRef converter) {
    return new ListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
        return renderer.getListCellRendererComponent(list, converter.convert(value), index, selected, focused);
      }
    };
  }
}
