package jira.client;

/**
 * Registers the attachment and time-tracking actions on issues under their ids: attach files, text
 * or a file from disk to the shown issue; in the editor, attach files, text or a file from disk to
 * the edited issue, rename and delete its local attachments; log work on the shown issue.
 */
public class IssueActions {
  static final String[] IDS = {};

  private IssueActions() {
  }

  public static void register(ActionRegistry hub) {
    // The shown issue and the editor use different attach-files actions.
    hub.register("Jira.Attachments.AttachFile", new AttachFilesAction());
    hub.register("Jira.Attachments.Editor.AttachFiles", new AddFileAttachmentAction("Attach Files\u2026", Icons.ATTACH_FILES));
    // One object is registered under both the shown-issue id and the editor id, so both places
    // share the same action instance.
    AttachTextAction attachText = new AttachTextAction("Attach Text\u2026", null);
    hub.register("Jira.Attachments.AttachText", attachText);
    hub.register("Jira.Attachments.Editor.AttachText", attachText);
    AttachFromDiskAction fromDisk = new AttachFromDiskAction("Attach Screenshot\u2026", null);
    hub.register("Jira.Attachments.AttachScreenShot", fromDisk);
    hub.register("Jira.Attachments.Editor.AttachScreenShot", fromDisk);
    hub.register("Jira.Attachments.Editor.Rename", new RenameAttachmentAction("Rename Attachment\u2026"));
    hub.register("Jira.Attachments.Editor.Delete", new DeleteAttachmentAction("Delete Attachment"));
    hub.register("Jira.TimeTracking.LogWork", new LogWorkAction());
    // Edit actions are registered after the attachment and work-log ones.
    EditActions.registerAll(hub, IDS);
  }
}
