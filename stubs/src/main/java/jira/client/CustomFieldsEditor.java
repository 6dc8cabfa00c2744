// Stand-in for the host application's editor of custom fields in a form, written from its callers.
package jira.client;

public class CustomFieldsEditor {
  /**
   * Set on the label (or editor) of a field in the regular two-column part of the form.
   */
  public static final ComponentProperty<FieldEditor> REGULAR_FIELD = ComponentProperty.create("regularField");
  /**
   * Set on the label (or editor) of a field that takes the whole form width.
   */
  public static final ComponentProperty<FieldEditor> WIDE_FIELD = ComponentProperty.create("wideField");

  public CustomFieldsEditor() {
  }

  /**
   * Removes from the form the fields marked with the property (their labels and editors) and the
   * rows below the given one that they leave empty.
   */
  public static void removeRows(int row, javax.swing.JComponent container, ComponentProperty<FieldEditor> property) {
    com.jgoodies.forms.layout.FormLayout layout = BindingUtil.getFormLayout(container);
    int lastRow = row;
    java.awt.Component[] components = container.getComponents();
    for (java.awt.Component component : components) {
      if (!(component instanceof javax.swing.JComponent))
        continue;
      FieldEditor editor = property.getClientValue((javax.swing.JComponent) component);
      if (editor == null)
        continue;
      java.awt.Component[] removed = {component, editor.getComponent()};
      for (java.awt.Component c : removed) {
        if (c == null || c.getParent() != container)
          continue;
        if (layout != null)
          lastRow = Math.max(lastRow, layout.getConstraints(c).gridY);
        container.remove(c);
      }
    }
    if (layout == null)
      return;
    boolean[] used = new boolean[layout.getRowCount() + 1];
    for (java.awt.Component c : container.getComponents()) {
      com.jgoodies.forms.layout.CellConstraints cc = layout.getConstraints(c);
      for (int r = cc.gridY; r < cc.gridY + cc.gridHeight && r < used.length; r++)
        used[r] = true;
    }
    for (int r = Math.min(lastRow, layout.getRowCount()); r > row; r--) {
      if (!used[r])
        layout.removeRow(r);
    }
  }

  private final org.almworks.util.TypedKey columnsKey = org.almworks.util.TypedKey.create("customFields/columns");

  /**
   * The custom field columns of the edited issues; the stand-in has none and keeps the empty list in the values.
   */
  public java.util.Collection createColumns(ItemVersionReader reader, EditModel values, IssueSource issue) {
    java.util.List columns = org.almworks.util.Collections15.arrayList();
    values.putValue(columnsKey, columns);
    return columns;
  }

  /**
   * The columns createColumns kept in the values.
   */
  public java.util.Collection getColumns(EditModel values) {
    java.util.Collection columns = (java.util.Collection) values.getValue(columnsKey);
    return columns == null ? java.util.Collections.EMPTY_LIST : columns;
  }

  public void captureState(ModelState state) {
  }

  public void bind(org.almworks.util.detach.Lifespan life, EditModel values, javax.swing.JPanel panel, Configuration config) {
  }
}
