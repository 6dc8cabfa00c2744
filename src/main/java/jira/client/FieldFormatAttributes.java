package jira.client;

/**
 * The date format attributes of custom field items, as CustomFieldFormats writes them.
 */
class FieldFormatAttributes {
  /** The field's date format pattern; on the connection item, the server-wide one. */
  static final Attribute DATE_FORMAT = CustomField.DATE_FORMAT;
  /** The field's key, which also names its application property (jira.format.KEY). */
  static final Attribute KEY = CustomField.KEY;
}
