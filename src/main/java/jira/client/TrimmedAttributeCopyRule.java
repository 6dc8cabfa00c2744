/*
 * Copies a string field like its base rule but turns blank strings into null; a value like "  abc
 * " is kept with its spaces.
 */
package jira.client;

public class TrimmedAttributeCopyRule extends AttributeCopyRule {
  public TrimmedAttributeCopyRule(ColumnKey target, IssueField source) {
    super(target, source);
  }

  public String readValue(IssueData data) {
    String value = (String) super.readValue(data);
    if (value != null && value.trim().isEmpty())
      value = null;
    return value;
  }
}
