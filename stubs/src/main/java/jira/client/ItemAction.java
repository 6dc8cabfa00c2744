// Stand-in for the host application's action run when an item is chosen in an editor field, written from its callers.
package jira.client;

public interface ItemAction {
  void apply(Session session, ItemHolder item, ListItem listItem);
}
