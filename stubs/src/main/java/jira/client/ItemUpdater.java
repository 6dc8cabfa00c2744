// Stand-in for the host application's updater of an edited item's context from a saved entity, written from its callers.
package jira.client;

public interface ItemUpdater {
  void update(ItemContext context, ItemEntity entity);
}
