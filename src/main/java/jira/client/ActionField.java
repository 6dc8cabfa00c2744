package jira.client;

/**
 * One field of a workflow action as the server lists it (getFieldsForAction): its id ("summary",
 * "customfield_10010"...), its name, and the issue field it stands for (null for custom fields and
 * labels).
 */
public class ActionField {
  private final String fieldId;
  private final String name;
  private final IssueField staticKey;

  public ActionField(String fieldId, String name, IssueField staticKey) {
    this.fieldId = fieldId;
    this.name = name;
    this.staticKey = staticKey;
  }

  public String getFieldId() {
    return fieldId;
  }

  public String getName() {
    return name;
  }

  public IssueField getStaticKey() {
    return staticKey;
  }

  @Override
  public String toString() {
    // The field id, then the issue field in parentheses when there is one; custom fields and
    // labels print their id alone.
    return fieldId + (staticKey == null ? "" : "(" + staticKey + ")");
  }
}
