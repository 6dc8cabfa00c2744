// Stand-in for the host application's processor of items on their way into the item store, written from its callers.
package jira.client;

public interface ItemProcessor {
  /**
   * Called for each item that the chain passes on.
   */
  void process(ItemData item);
}
