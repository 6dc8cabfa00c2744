/*
 * Runs performUploadStep up to three times and retries only after a retryable AuthException,
 * whether thrown or reported through the callback. The changed marks are cleared between attempts,
 * and the final error is added to the issue context. The result is false only when the first step
 * declines. The helper is marked done in every case.
 */
package jira.client;

public abstract class RetryingUploadMethod implements UploadMethod {
  @Override
  public boolean performUpload(SyncHelper syncHelper, UploadContext upload) {
    UploadCallback uploadCallback = new UploadCallback(upload);
    int count = 0;
    boolean uploaded = false;
    try {
      do {
        count++;
        AuthException error;
        try {
          // A step that declines on a later attempt returns true, because uploaded was set by the
          // earlier one.
          if (!performUploadStep(syncHelper.subTask(0.9), upload, uploadCallback))
            return uploaded;
          uploaded = true;
          error = uploadCallback.getError();
        } catch (AuthException e) {
          DebugLog.debug(e);
          error = e;
          uploadCallback.setError(e);
        }
        // Stops when there is no error, the error is not retryable, or the third attempt has run.
        if (error == null || !error.isRetryable() || count >= 3) {
          if (error != null)
            upload.getContext().addError(error);
          break;
        } else
          upload.clearChanged();
      } while (count < 3);
      return true;
    } finally {
      syncHelper.done();
    }
  }

  protected abstract boolean performUploadStep(SyncHelper syncHelper, UploadContext upload, UploadCallback uploadCallback);
}
