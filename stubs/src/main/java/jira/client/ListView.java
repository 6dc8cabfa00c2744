// Stand-in for the host application's list view of items, written from its callers.
package jira.client;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class ListView extends JList {
  public ListView() {
    super(new DefaultListModel());
    setCellRenderer(new javax.swing.DefaultListCellRenderer() {
      public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
        return super.getListCellRendererComponent(list, EditorWindow.label(value), index, selected, focus);
      }
    });
  }

  public void setItems(List items) {
    DefaultListModel model = (DefaultListModel) getModel();
    model.clear();
    for (Object item : items)
      model.addElement(item);
  }
}
