/*
 * Item action that switches the holder's model to subtask mode when the chosen list item passes
 * the parent-mode issue filter, then applies the list item either way.
 */
package jira.client;

final class ModeFilter implements ItemAction {
  @Override
  public void apply(Session session, ItemHolder item, ListItem listItem) {
    if (listItem == null)
      return;
    if (IssueFilters.accepts(listItem, true))
      item.getModel().setMode(IssueTypeController.MODE_SUBTASKS);
    listItem.apply(item, session);
  }
}
