package jira.client;

import org.almworks.util.Util;

/**
 * A value lookup whose id is the field's text trimmed and lower-cased (user logins); blank text
 * reads as no value.
 */
class LowerCaseFieldWriter extends ValueLookupRule {
  LowerCaseFieldWriter(IssueField source, ItemType valueType, ColumnKey valueAttribute) {
    super(source, valueType, valueAttribute);
  }

  public static LowerCaseFieldWriter create(IssueField source, ItemType valueType, ColumnKey valueAttribute) {
    return new LowerCaseFieldWriter(source, valueType, valueAttribute);
  }

  protected Object readValue(IssueData data) {
    Object value = super.readValue(data);
    if (value == null)
      return null;
    String id = value.toString().trim();
    // For example, " JSmith " gives "jsmith", and "  " gives null.
    return id.length() == 0 ? null : Util.lower(id);
  }
}
