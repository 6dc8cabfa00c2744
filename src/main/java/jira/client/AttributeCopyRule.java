/*
 * Copies one issue field's value from fetched data into one column of the target item, but only
 * when the fetch actually included that field.
 */
package jira.client;

public class AttributeCopyRule implements IssueDataTransform {
  private final IssueField source;
  private final ColumnKey target;

  protected AttributeCopyRule(ColumnKey target, IssueField source) {
    this.source = source;
    this.target = target;
  }

  public static AttributeCopyRule of(ColumnKey target, IssueField source) {
    return new AttributeCopyRule(target, source);
  }

  public void transform(IssueData data, ItemRef target) {
    // Absent fields leave the column untouched, while a present field whose value is null still
    // writes null.
    if (!data.getOrigin().getFields().contains(source))
      return;
    target.setValue(this.target, readValue(data));
  }

  public Object readValue(IssueData data) {
    return data.getValue(source);
  }

  public void prepare(ChangeEvent event) {
  }

  public void transformWithContext(SyncHelper ctx, ItemRef target) {
  }
}
