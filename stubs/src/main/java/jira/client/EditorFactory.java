// Stand-in for the host application's base of item editors built from columns, written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public abstract class EditorFactory {
  private final String name;
  private final TypedKey valuesKey = TypedKey.create("editorFactory/values");

  protected EditorFactory(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * The editor's values and its columns, as a pair.
   */
  protected abstract DateRange createValues(ItemVersionReader reader, EditModel outerValues, LoadContext outerContext);

  /**
   * Creates the editor's values, has each column read its values of the edited items into them and
   * keeps them in the outer model; the factory is registered as a field of the model.
   */
  public void loadValues(VersionSource source, EditModel model, EditLifecycle lifecycle) {
    DateRange values = createValues(new ItemVersionReader(source.getReader()), model, null);
    EditModel editValues = (EditModel) values.getFirst();
    for (Object column : (java.util.Collection) values.getSecond()) {
      if (column instanceof FieldColumn)
        ((FieldColumn) column).loadValues(source, editValues, lifecycle);
      else if (column instanceof ModelColumn)
        ((ModelColumn) column).loadValues(new ItemVersionReader(source.getReader()), editValues, null);
    }
    model.putValue(valuesKey, values);
    model.addField(this);
  }

  /**
   * Writes what the columns hold into the item of the commit.
   */
  public void commit(CommitContext context) {
    DateRange values = (DateRange) context.getModel().getValue(valuesKey);
    if (values == null)
      return;
    CommitContext columnContext = context.forModel((EditModel) values.getFirst());
    for (Object column : (java.util.Collection) values.getSecond()) {
      if (column instanceof FieldColumn)
        ((FieldColumn) column).commit(columnContext);
    }
  }

  /**
   * The values loadValues kept, or null.
   */
  protected EditValues getValues(EditModel model) {
    DateRange values = (DateRange) model.getValue(valuesKey);
    return values == null ? null : (EditValues) values.getFirst();
  }

  public void prepare(EditModel model) {
  }

  public void select(EditorSelection selection) {
  }

  protected void handleChange(ModelChange change) {
  }

  /**
   * The editor's section of the model: the values loadValues kept, or null.
   */
  public ModelSection getState(EditModel model) {
    return getValues(model);
  }

  /**
   * The field editors with the models they edit, as pairs; the stand-in factory has none of its own.
   */
  public java.util.Collection getFieldEditors(EditModel model) {
    return java.util.Collections.EMPTY_LIST;
  }
}
