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
}
