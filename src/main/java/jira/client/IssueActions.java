package jira.client;

/**
 * Registers the attachment and time-tracking actions on issues under their ids: attach files to the
 * selected issues; in the editor, attach files and text to the edited issue.
 */
public class IssueActions {
  static final String[] IDS = {"Jira.Attachments.AttachScreenShot", "Jira.Attachments.Editor.AttachScreenShot",
    "Jira.TimeTracking.LogWork"};

  private IssueActions() {
  }

  public static void register(ActionRegistry hub) {
    hub.register("Jira.Attachments.AttachFile", new AttachFilesAction());
    hub.register("Jira.Attachments.Editor.AttachFiles", new AddFileAttachmentAction("Attach Files\u2026", Icons.ATTACH_FILES));
    AttachTextAction attachText = new AttachTextAction("Attach Text\u2026", null);
    hub.register("Jira.Attachments.AttachText", attachText);
    hub.register("Jira.Attachments.Editor.AttachText", attachText);
    EditActions.registerAll(hub, IDS);
  }
}
