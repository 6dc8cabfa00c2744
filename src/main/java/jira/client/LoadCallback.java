package jira.client;

import org.almworks.util.Log;

/**
 * Error handler of the facade requests that have no handler of their own: keeps the failure and
 * throws it when the request is done.
 */
class LoadCallback implements IssueLoadListener {
  private final JiraFacade facade;
  private AuthException failure;

  LoadCallback(JiraFacade facade) {
    this.facade = facade;
  }

  /**
   * Loaded data is ignored here; only failures are kept.
   */
  public void onEvent(IssueFields issue) {
  }

  public void onChange(String issueKey, IssueData data) {
  }

  public void onUpdate(AuthException e) {
    // Only the last failure is kept; an earlier one is overwritten.
    failure = e;
  }

  /**
   * Throws the kept failure to the caller (an upload method reports it on the issue).
   */
  public void finish() {
    if (failure != null) {
      Log.warn(facade + ": request failed", failure);
      // The failure is not cleared, so each later call of finish throws it again.
      throw failure;
    }
  }
}
