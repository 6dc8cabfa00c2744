package jira.client;

/**
 * Registers the issue editing actions under their ids.
 */
public class EditActions {
  static final String[] IDS = {"Edit.EditArtifact", "Edit.Update", "Edit.Commit", "Edit.Discard", "Edit.Tag",
    "Jira.Edit.AddComment", "Jira.Edit.EditComment", "Jira.Edit.ReplyToComment", "Jira.Edit.CreateSubtask",
    "Jira.Edit.AssignTo", "Jira.Edit.AddLinks", "Jira.Edit.LinkTwoIssues", "Jira.Edit.ResolveAsDuplicate",
    "Jira.Edit.MoveIssue", "Jira.Edit.VoteForIssue", "Jira.Edit.WatchIssue", "Jira.Edit.EditWatchers"};

  private EditActions() {
  }

  public static void register(ActionRegistry hub) {
    registerAll(hub, IDS);
  }

  static void registerAll(ActionRegistry hub, String[] ids) {
    for (int i = 0; i < ids.length; i++)
      hub.register(ids[i], new ActionId(ids[i]));
  }
}
