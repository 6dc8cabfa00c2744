// Stand-in for the host application's editor of one field in a form, written from its callers.
package jira.client;

import javax.swing.JComponent;

public interface FieldEditor {
  JComponent getComponent();

  Field getField();

  /**
   * Whether the editor takes one text line or several.
   */
  LayoutKind getLayoutKind();

  /**
   * The edited field as the form shows it.
   */
  interface Field {
    String getDisplayName();
  }
}
