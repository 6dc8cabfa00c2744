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

  private static final org.almworks.util.TypedKey columnsKey = org.almworks.util.TypedKey.create("customFields/columns");
  private static final org.almworks.util.TypedKey filtersKey = org.almworks.util.TypedKey.create("customFields/filters");
  /** The rows of the issue form after which custom fields go: paired one-line fields, then wide ones. */
  private static final int FIRST_ROW = 23;
  private static final int WIDE_ROW = 27;

  /**
   * The custom fields of the issue's connection that the editor shows, each a column over the
   * attribute that holds its values: the connection's indexed field items of a kind the connection
   * knows (IssueSource.getFields), less those the connection's hidden list names
   * (EditorSettings.HIDDEN_FIELDS), ordered by name. Kept in the values.
   */
  public java.util.Collection createColumns(ItemVersionReader reader, EditModel values, IssueSource issue) {
    java.util.List columns = org.almworks.util.Collections15.arrayList();
    values.putValue(columnsKey, columns);
    if (issue == null)
      return columns;
    com.almworks.items.api.DBReader db = reader.getReader();
    long connection = issue.getConnectionItem();
    com.almworks.integers.LongList hidden = EditorSettings.HIDDEN_FIELDS.read(db, connection);
    com.almworks.integers.LongArray fields = FieldAttributes.queryConnectionFields(db, connection);
    for (int i = 0; i < fields.size(); i++) {
      Item field = new Item(db, fields.get(i));
      String name = (String) field.getValue(FieldAttributes.fieldName);
      String attributeId = (String) field.getValue(JiraDbAccess.attributeOf(FieldKeys2.ATTRIBUTE_ID));
      if (hidden.contains(field.getId()) || name == null || attributeId == null || issue.getFields().find(field) == null)
        continue;
      boolean day = CustomFieldTypes.DATEPICKER_TYPE.equals(field.getValue(FieldAttributes.KEY));
      columns.add(new Column(name, JiraDbAccess.jiraNamespace.idOf(attributeId), db, values, day));
    }
    java.util.Collections.sort(columns, new java.util.Comparator() {
      public int compare(Object o1, Object o2) {
        return String.CASE_INSENSITIVE_ORDER.compare(((Column) o1).getName(), ((Column) o2).getName());
      }
    });
    return columns;
  }

  /**
   * The columns createColumns kept in the values.
   */
  public java.util.Collection getColumns(EditModel values) {
    java.util.Collection columns = (java.util.Collection) values.getValue(columnsKey);
    return columns == null ? java.util.Collections.EMPTY_LIST : columns;
  }

  /**
   * Takes the project and issue type the fields are shown for: a visibility filter per column.
   */
  public void captureState(ModelState state) {
    java.util.Map filters = org.almworks.util.Collections15.hashMap();
    for (Object column : getColumns(state)) {
      FieldVisibilityFilter filter = new FieldVisibilityFilter(null, (FieldColumn) column, null, false);
      filter.capture(state);
      filters.put(column, filter);
    }
    state.putValue(filtersKey, filters);
  }

  /**
   * Puts a labelled text field for each shown column into the form, below the regular fields
   * (FieldLayoutUpdater), and binds it to the column's value.
   */
  public void bind(org.almworks.util.detach.Lifespan life, EditModel values, javax.swing.JPanel panel, Configuration config) {
    java.util.Map filters = (java.util.Map) values.getValue(filtersKey);
    java.util.List shown = org.almworks.util.Collections15.arrayList();
    java.util.Map regular = org.almworks.util.Collections15.hashMap();
    for (Object o : getColumns(values)) {
      final Column column = (Column) o;
      ValueFilter filter = filters == null ? null : (ValueFilter) filters.get(column);
      if (filter != null && !filter.accept(values, 2))
        continue;
      // a date picker's day is typed and shown as a date (AttributeColumn)
      final javax.swing.JTextField text = column.day ? new DateField(null) : new javax.swing.JTextField();
      javax.swing.JLabel label = new javax.swing.JLabel(column.getName() + ":");
      label.setLabelFor(text);
      column.bind(life, values, text);
      FieldEditor editor = new FieldEditor() {
        public javax.swing.JComponent getComponent() {
          return text;
        }

        public Field getField() {
          return new Field() {
            public String getDisplayName() {
              return column.getName();
            }
          };
        }

        public LayoutKind getLayoutKind() {
          return LayoutKind.SINGLE_LINE;
        }
      };
      REGULAR_FIELD.putClientValue(label, editor);
      regular.put(column, java.util.Collections.singletonList(DateRange.create(label, editor)));
      shown.add(column);
    }
    new FieldLayoutUpdater(panel, FIRST_ROW, WIDE_ROW, regular, java.util.Collections.emptyMap()).update(shown);
  }

  /**
   * A custom field's column: the attribute of its values, named by the field; the attribute's class
   * is that of the value stored on the edited item, or on another item (text when none holds one);
   * a date picker's is the day (Integer), as the sync stores it.
   */
  public static class Column extends AttributeColumn {
    private final String name;
    final boolean day;

    Column(String name, String attributeId, com.almworks.items.api.DBReader reader, EditModel values, boolean day) {
      super(com.almworks.items.api.DBAttribute.create(attributeId, day ? Integer.class : valueClass(attributeId, reader, values)));
      this.name = name;
      this.day = day;
    }

    private static Class valueClass(String attributeId, com.almworks.items.api.DBReader reader, EditModel values) {
      com.almworks.items.api.DBAttribute attribute = com.almworks.items.api.DBAttribute.create(attributeId, Object.class);
      Object value = values.getItems().size() == 1 ? reader.getValue(values.getItems().get(0), attribute) : null;
      // without a value of its own, the class of the field's values that other items hold
      com.almworks.integers.LongList holders = value == null ? reader.query(com.almworks.items.dp.DPNotNull.create(attribute)).copyItemsSorted() : null;
      if (holders != null && !holders.isEmpty())
        value = reader.getValue(holders.get(0), attribute);
      return value == null ? String.class : value.getClass();
    }

    public String getName() {
      return name;
    }

    public String toString() {
      return name;
    }
  }
}
