// Stand-in for the host application's merge value of one field of an item: no conflict until marked, written from its callers.
package jira.client;

public class FieldMergeValue implements MergeValue {
  private final long item;
  private final Object field;
  private boolean conflict;
  private boolean resolved;

  public FieldMergeValue(long item, Object field) {
    this.item = item;
    this.field = field;
  }

  /**
   * The first edited item of the model, or 0.
   */
  public static FieldMergeValue of(EditModel model, Object field) {
    return new FieldMergeValue(model.getItems().isEmpty() ? 0 : model.getItems().get(0), field);
  }

  public long getItem() {
    return item;
  }

  public Object getField() {
    return field;
  }

  public boolean isConflict() {
    return conflict;
  }

  public void setConflict(boolean conflict) {
    this.conflict = conflict;
  }

  public boolean isResolved() {
    return resolved;
  }

  public void setResolved(boolean resolved) {
    this.resolved = resolved;
  }

  public void commit(CommitContext context) {
  }
}
