package jira.client;

/**
 * Registers the attachment and time-tracking actions on issues under their ids.
 */
public class IssueActions {
  static final String[] IDS = {"Jira.Attachments.AttachFile", "Jira.Attachments.AttachScreenShot",
    "Jira.Attachments.AttachText", "Jira.TimeTracking.LogWork"};

  private IssueActions() {
  }

  public static void register(ActionRegistry hub) {
    EditActions.registerAll(hub, IDS);
  }
}
