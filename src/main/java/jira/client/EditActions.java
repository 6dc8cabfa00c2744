package jira.client;

/**
 * Registers the issue editing actions under their ids: the editor kinds (edit, new issue, new
 * sub-task, sub-task of the selected issue, merge of an issue in conflict), the toolbar's actions
 * that record a local change on the selected issue, and the ids the host performs itself (Commit,
 * Discard) or that no connector class performs.
 */
public class EditActions {
  /**
   * Each of these ids is registered with a plain ActionId of the same text by registerAll.
   */
  static final String[] IDS = {"Edit.Update", "Edit.Commit", "Edit.Discard", "Edit.Tag"};

  /** Opens the merge editor for an issue in conflict. */
  static final String MERGE = "Edit.Merge";

  private EditActions() {
  }

  /**
   * Editor modes come first, then comment, move and plain ids, then workflow and link actions. The
   * toolbar's actions are registered last.
   */
  public static void register(ActionRegistry hub) {
    hub.register("Edit.EditArtifact", IssueEditorMode.existingIssueMode);
    hub.register("Edit.NewArtifact", IssueEditorMode.newIssueMode);
    hub.register("Jira.Edit.NewSubtask", IssueEditorMode.newSubTaskMode);
    hub.register("Jira.Edit.CreateSubtask", IssueEditorMode.copyParentSubTaskMode);
    hub.register(MERGE, MergeEditor.mergeMode);
    hub.register("Jira.Edit.AddComment", new CommentAction("Add Comment", "jira.addComment", CommentAction.ADD));
    hub.register("Jira.Edit.EditComment", new CommentAction("Edit Comment", "jira.editComment", CommentAction.EDIT));
    hub.register("Jira.Edit.ReplyToComment", new CommentAction("Reply to Comment", "jira.replyToComment", CommentAction.REPLY));
    hub.register("Jira.Edit.MoveIssue", new MoveIssueFormAction());
    registerAll(hub, IDS);
    // The two workflow actions and the two link actions differ only in their name and boolean
    // flag.
    hub.register(WorkflowStepAction.ID, new WorkflowStepAction("Workflow Action", false));
    hub.register("Jira.Edit.ResolveAsDuplicate", new WorkflowStepAction("Resolve as Duplicate", true));
    hub.register("Jira.Edit.AddLinks", new LinkIssuesAction("Add Links", false));
    hub.register("Jira.Edit.LinkTwoIssues", new LinkIssuesAction("Link Two Issues", true));
    IssueToolbarActions.register(hub);
  }

  /**
   * Each id gets its own new ActionId. An empty array registers nothing.
   */
  static void registerAll(ActionRegistry hub, String[] ids) {
    for (int i = 0; i < ids.length; i++)
      hub.register(ids[i], new ActionId(ids[i]));
  }
}
