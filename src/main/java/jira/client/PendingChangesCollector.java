/*
 * Update collector that, for each item event, records the item and its commit number in the
 * pending changes when they exist. It then finishes the event and passes it to the target.
 */
package jira.client;

public class PendingChangesCollector extends UpdateCollector {
  private final PendingChanges pendingChanges;

  public PendingChangesCollector(Transaction tr, PendingChanges pendingChanges, ItemLookup lookup) {
    super(tr, lookup);
    this.pendingChanges = pendingChanges;
  }

  @Override
  protected void handle(ItemEvent e) {
    if (pendingChanges != null)
      pendingChanges.update(e.getItem(), e.getIcn());
    e.finish();
    getTarget().accept(e);
  }
}
