package jira.client;

/**
 * Finds the upload actions of an issue from its local version and the version last received from
 * the server, and enables them in the sink.
 */
public abstract class ChangeDetector extends Action {
  /**
   * Final so that every detector gets both items wrapped as ItemVersion; subclasses implement
   * update instead.
   */
  public final void apply(Item localItem, Item serverItem, ActionStateSink sink) {
    update(ItemVersion.of(localItem), ItemVersion.of(serverItem), sink);
  }

  public abstract void update(ItemVersion used, ItemVersion server, ActionStateSink out);
}
