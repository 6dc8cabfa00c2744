package jira.client;

/**
 * The request was flagged (cancelled) while it ran.
 */
public class FlaggedException extends AuthException {
  public FlaggedException() {
    super("request cancelled", "Cancelled", "The operation was cancelled.");
  }

  /**
   * A cancelled request is never retried, whatever AuthException would answer.
   */
  @Override
  public boolean isRetryable() {
    return false;
  }
}
