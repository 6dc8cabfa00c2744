/*
 * Converts an UploadAction value to its name by casting it and calling getName.
 */
package jira.client;

final class ActionNameConverter extends FieldKeyRef {
  public String nameOf(UploadAction key) {
    return key.getName();
  }

  @Override
  public Object convert(Object value) {
    return nameOf((UploadAction)value);
  }
}
