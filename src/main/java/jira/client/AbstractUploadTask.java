/*
 * Runs one upload task for an issue in two phases: a retry phase that calls retryAction up to
 * three times, then one performAction on the full session. Subclasses report outcomes by throwing
 * AuthException or through the IssueLoadListener callbacks, which set the shared error and issue
 * fields. logEntry marks the current attempt as reported.
 */
package jira.client;

public abstract class AbstractUploadTask implements IssueLoadListener {
  private final SyncHelper session;
  protected final IssueContext2 context;
  private AuthException error;
  private String issueKey;
  private IssueData issue;
  private boolean reported = false;

  public AbstractUploadTask(SyncHelper session, IssueContext2 context) {
    this.session = session;
    this.context = context;
  }

  /**
   * Returns the loaded issue, or null when a non-retryable error ends the retry phase or
   * performAction throws. The session is marked done on every exit through the finally block.
   */
  public IssueData execute() {
    try {
      SyncHelper request = session.subRequest(0.5);
      request.setTitle(getName());
      int numSteps = 3;
      // Each pass hands the previous pass's error to retryAction, then clears error and reported.
      // A clean pass, with no error and no logEntry, ends the loop early.
      for (int i = numSteps; i > 0; i--) {
        AuthException lastError = error;
        error = null;
        reported = false;
        try {
          retryAction(request.subRequest(0.8), lastError);
        } catch (AuthException e) {
          DebugLog.debug(e);
          error = e;
        }
        if (error == null && !reported)
          break;
        if (error != null && !error.isRetryable()) {
          context.addError(error);
          request.setStatus(error.getDescription());
          return null;
        }
      }
      request.done();
      try {
        performAction(session);
      } catch (AuthException e) {
        session.setStatus(e.getDescription());
        error = e;
        return null;
      }
      return issue;
    } finally {
      session.done();
    }
  }

  protected abstract void performAction(SyncHelper session);

  protected abstract void retryAction(SyncHelper session, AuthException lastError);

  @Override
  public void onChange(String key, IssueData issueData) {
    issueKey = key;
    issue = issueData;
  }

  @Override
  public void onUpdate(AuthException error) {
    DebugLog.debug(error);
    this.error = error;
  }

  /**
   * True only when the last pass raised no error and logged no entry.
   */
  public boolean isSuccess() {
    return error == null && !reported;
  }

  public IssueData getIssue() {
    return issue;
  }

  public String getIssueKey() {
    return issueKey;
  }

  public IssueContext2 getContext() {
    return context;
  }

  protected abstract String getName();
  
  public void logEntry(MessageKind type, String key, String msg) {
    reported = true;
    context.addEvent(type, key, msg);
  }
}
