package jira.client;

/**
 * Database schema of a custom field definition: its item type and attributes.
 */
public class CustomField {
  /** The field items' type (FieldAttributes.fieldType). */
  public static final ItemProxy DB_TYPE = new ItemProxy(FieldAttributes.fieldType.getId());
  /** The server's field id, e.g. "customfield_10000". */
  public static final Attribute ID = new Attribute("customField.id");
  public static final Attribute NAME = new Attribute("customField.name");
  /** The field's base key, which the date format probe reports formats under. */
  public static final Attribute KEY = new Attribute("customField.key");
  public static final Attribute TYPE = new Attribute("customField.type");
  /** The date format pattern of a date field, or the server-wide one on the connection item. */
  public static final Attribute DATE_FORMAT = new Attribute("customField.dateFormat");

  /**
   * The stored custom field whose base key is the pattern, or null.
   */
  public static Item find(Transaction tr, String pattern) {
    if (pattern == null)
      return null;
    return tr.find(DB_TYPE, KEY, pattern);
  }

  /**
   * The issue's value of the custom field with the server's field id, or null.
   */
  public static CustomFieldValue findValue(IssueData data, String fieldId) {
    java.util.List values = (java.util.List) data.getValue(IssueField.customFieldValues);
    if (values == null)
      return null;
    for (Object value : values)
      if (fieldId != null && fieldId.equals(((CustomFieldValue) value).getId()))
        return (CustomFieldValue) value;
    return null;
  }
}
