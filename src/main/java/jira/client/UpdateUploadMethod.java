/*
 * Upload step that sends an update under the issue's required key and passes along the error from
 * the previous attempt. It always reports that it ran, and requireIssueKey throws
 * MoveFailedException when no key is bound.
 */
package jira.client;

final class UpdateUploadMethod extends RetryingUploadMethod {
  @Override
  protected boolean performUploadStep(SyncHelper syncHelper, UploadContext upload, UploadCallback callback) {
    syncHelper.updateIssue(upload.getContext().requireIssueKey(), callback.getError(), callback);
    return true;
  }

  @Override
  public String toString() {
    return "UploadMethod.Update";
  }
}
