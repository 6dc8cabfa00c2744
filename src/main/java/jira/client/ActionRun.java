package jira.client;

/**
 * An upload task under the names that workflow runs use: onRetry sends the request (up to three
 * times), prepare runs once it went through, and onResult takes the form the server answered with.
 */
abstract class ActionRun extends AbstractUploadTask {
  ActionRun(SyncHelper sync, IssueContext2 context) {
    super(sync, context);
  }

  public abstract void onResult(IssueFields resultModel);

  protected abstract String getActionName();

  /**
   * lastError is the error of the previous try, handed on by retryAction.
   */
  protected abstract void onRetry(SyncHelper sync, AuthException lastError);

  protected abstract void prepare(SyncHelper sync);

  /**
   * Each hook of AbstractUploadTask forwards to its workflow-run name: onEvent to onResult,
   * retryAction to onRetry, performAction to prepare.
   */
  @Override
  public void onEvent(IssueFields fields) {
    onResult(fields);
  }

  @Override
  protected String getName() {
    return getActionName();
  }

  @Override
  protected void retryAction(SyncHelper session, AuthException lastError) {
    onRetry(session, lastError);
  }

  @Override
  protected void performAction(SyncHelper session) {
    prepare(session);
  }

  public boolean isSuccessful() {
    return isSuccess();
  }
}
