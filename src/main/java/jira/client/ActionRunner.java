package jira.client;

/**
 * Runs bulk actions in their window; registered as the action that runs the chosen bulk action.
 */
public class ActionRunner {
  public static final String ID = "Jira.Edit.RunBulkAction";

  private ActionRunner() {
  }

  public static void register(ActionRegistry hub) {
    hub.register(ID, new ActionId(ID));
  }

  /**
   * Shows the window and hands the action to the host.
   */
  public static void run(ActionHost host, BulkAction action, ActionWindow window) {
    window.show();
    host.perform(action);
  }
}
