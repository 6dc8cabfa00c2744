/*
 * A batch step that turns an AddLinkAction into one create-link call on the server for the issue
 * being uploaded.
 */
package jira.client;

final class AddLinkProcessor extends RetryingBatchStep {
  AddLinkProcessor(Class actionClass, boolean global) {
    super(actionClass, global);
  }

  protected boolean createLink(SyncHelper jira, IssueContext2 upload, AddLinkAction action, AuthException outcome) {
    int thisId = upload.getIssueId();
    // A negative issue id means the issue has no server identity yet. The call is skipped and
    // false is returned.
    if (thisId < 0) {
      DebugLog.error(new Object[]{"Missing issue identity", thisId, upload.getIssueKey()});
      return false;
    }
    jira.setActivity("Creating link");
    jira.createLink(thisId, action.getOppositeKey(), action.getLinkTypeName(), outcome);
    return true;
  }

  @Override
  protected boolean attempt(SyncHelper jira, IssueContext2 upload, UploadAction untypedAction, AuthException outcome) {
    return createLink(jira, upload, (AddLinkAction) untypedAction, outcome);
  }
}
