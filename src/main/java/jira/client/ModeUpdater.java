/*
 * Item updater that delegates each update to ModeSupport.updateMode with the same context and
 * entity.
 */
package jira.client;

final class ModeUpdater implements ItemUpdater {

  public void update(ItemContext context, ItemEntity entity) {
    ModeSupport.updateMode(context, entity);
  }

}
