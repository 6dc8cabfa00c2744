/*
 * Sets one reference column from a lookup, but only when the fetch included the lookup's field; a
 * present field with no value writes null.
 */
package jira.client;

class OptionalRule implements IssueDataTransform {
  private final ColumnKey target;
  private final ValueLookup lookup;

  OptionalRule(ColumnKey target, ValueLookup lookup) {
    this.target = target;
    this.lookup = lookup;
  }

  public void transform(IssueData data, ItemRef target) {
    if (!lookup.isPresent(data))
      return;

    ItemRef item = lookup.lookup(data, target.getTransaction());
    target.setValue(this.target, item);
  }

  public void prepare(ChangeEvent event) {
  }

  public void transformWithContext(SyncHelper ctx, ItemRef target) {
  }
}
