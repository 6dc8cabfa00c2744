// Stand-in for the host application's editor of a field that refers to items, written from its callers.
package jira.client;

import javax.swing.JComponent;

public class ReferenceFieldEditor implements FieldEditor {
  private final String name;
  private final com.almworks.items.api.DBAttribute attribute;

  public ReferenceFieldEditor(String name) {
    this(name, null);
  }

  /**
   * An editor of the item attribute that refers to the items.
   */
  public ReferenceFieldEditor(String name, com.almworks.items.api.DBAttribute attribute) {
    this.name = name;
    this.attribute = attribute;
  }

  /**
   * The edited attribute, or null.
   */
  public com.almworks.items.api.DBAttribute getAttribute() {
    return attribute;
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
