package jira.client;

/**
 * Runs bulk actions in their window; registered as the action that runs the chosen bulk action.
 */
public class ActionRunner {
  public static final String ID = "Jira.Edit.RunBulkAction";

  private ActionRunner() {
  }

  /**
   * The action runs the chosen bulk action on the selected issues of one connection.
   */
  public static void register(ActionRegistry hub) {
    hub.register(ID, new BaseAction("Run Bulk Action") {
      protected void customUpdate(UpdateContext context) {
        IssueSelection selection = (IssueSelection) context.getSourceObject(IssueSelection.ROLE);
        // The action is enabled only for a non-empty selection whose items share one
        // JiraConnection, and only when an action host is present.
        CantPerform.check(selection != null && !selection.getItems().isEmpty());
        CantPerform.checkNotNull(selection.getItems().getCommonSource(JiraConnection.class));
        CantPerform.checkNotNull(context.getSourceObject(ActionHost.ROLE));
      }

      protected void doPerform(ActionContext context) {
        IssueSelection selection = (IssueSelection) context.getSourceObject(IssueSelection.ROLE);
        JiraConnection connection = selection.getItems().getCommonSource(JiraConnection.class);
        // One key is read per item in the selection's order, so the keys line up with the item
        // list.
        java.util.List keys = org.almworks.util.Collections15.arrayList();
        for (Long item : selection.getItemList())
          keys.add(connection.getDatabase().getValue(item, IssueAttributes.KEY));
        ActionHost host = (ActionHost) context.getSourceObject(ActionHost.ROLE);
        // Both the item list and its keys go to the bulk action.
        BulkAction action = BulkActions.create(connection, selection.getItemList(), keys);
        run(host, action, ActionWindows.createWindow(host, action));
      }
    });
  }

  /**
   * Shows the window and hands the action to the host.
   */
  public static void run(ActionHost host, BulkAction action, ActionWindow window) {
    // The window is shown before the host performs the action.
    window.show();
    host.perform(action);
  }
}
