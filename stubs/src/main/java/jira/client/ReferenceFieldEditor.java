// Stand-in for the host application's editor of a field that refers to items, written from its callers.
package jira.client;

import javax.swing.JComponent;

public class ReferenceFieldEditor implements FieldEditor {
  private final String name;

  public ReferenceFieldEditor(String name) {
    this.name = name;
  }

  public void loadValues(VersionSource source, EditModel model, EditLifecycle lifecycle) {
  }

  public JComponent getComponent() {
    return null;
  }

  public Field getField() {
    return new Field() {
      public String getDisplayName() {
        return name;
      }
    };
  }

  public LayoutKind getLayoutKind() {
    return null;
  }
}
