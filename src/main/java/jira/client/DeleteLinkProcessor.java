/*
 * A batch step that hands each DeleteLinkAction to its own deleteLinks method, passes the helper
 * and outcome through unchanged, and returns its result as the attempt's success.
 */
package jira.client;

final class DeleteLinkProcessor extends RetryingBatchStep {
  DeleteLinkProcessor(Class actionClass, boolean global) {
    super(actionClass, global);
  }

  protected boolean deleteLink(SyncHelper jira, IssueContext2 uploadTool, DeleteLinkAction action, AuthException outcome) {
    return action.deleteLinks(uploadTool, jira, outcome);
  }

  @Override
  protected boolean attempt(SyncHelper jira, IssueContext2 upload, UploadAction untypedAction, AuthException outcome) {
    return deleteLink(jira, upload, (DeleteLinkAction) untypedAction, outcome);
  }
}
