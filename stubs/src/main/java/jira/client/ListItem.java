// Stand-in for the host application's choice in an editor field's list, written from its callers.
package jira.client;

public interface ListItem {
  /**
   * Puts the choice into the holder.
   */
  void apply(ItemHolder holder, Session session);
}
