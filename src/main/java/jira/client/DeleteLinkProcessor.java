package jira.client;

/**
 * Runs DeleteLinkAction uploads; all server calls are made by the action itself.
 */
final class DeleteLinkProcessor extends UploadProcessor {
  DeleteLinkProcessor(Class actionClass, boolean global) {
    super(actionClass, global);
  }

  protected boolean deleteLink(JiraSession jira, UploadTool uploadTool, DeleteLinkAction action, Outcome outcome) {
    return action.deleteLinks(uploadTool, jira, outcome);
  }

  @Override
  protected boolean attempt(JiraSession jira, UploadTool upload, UploadAction untypedAction, Outcome outcome) {
    // The cast relies on this processor being registered only for DeleteLinkAction.
    return deleteLink(jira, upload, (DeleteLinkAction) untypedAction, outcome);
  }
}
