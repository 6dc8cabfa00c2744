package jira.client;

/**
 * Copies one field of the downloaded issue data onto an attribute of the issue's item; subclasses
 * may convert the value in readValue. A field the download did not supply leaves the attribute as
 * it is.
 */
class ValueTransformer implements IssueTransformer {
  private final IssueField issueField;
  private final ItemProxy itemType;
  private final Attribute attribute;

  protected ValueTransformer(IssueField issueField, ItemProxy itemType, Attribute attribute) {
    this.issueField = issueField;
    this.itemType = itemType;
    this.attribute = attribute;
  }

  /**
   * Nothing to prepare. The copy happens in transform.
   */
  public void prepare(ItemEvent event) {
  }

  public void transform(IssueData issue, Item issueItem) {
    // Without this check, a field absent from the download would clear the attribute.
    if (!issue.getOrigin().getFields().contains(issueField))
      return;
    issueItem.setValue(attribute, readValue(issue));
  }

  /**
   * No context step is needed for a plain copy.
   */
  public void transformWithContext(SyncContext context, Item issueItem) {
  }

  protected Object readValue(IssueData issue) {
    return issue.getValue(issueField);
  }

  public String toString() {
    return "value " + issueField + " -> " + itemType + "." + attribute;
  }
}
