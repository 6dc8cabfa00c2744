package jira.client;

/**
 * The user cancelled the running operation. IssueTask stops all remaining steps on it.
 */
public class OperationCancelledException extends AuthException {
  public OperationCancelledException() {
    super("operation cancelled", "Cancelled", "The operation was cancelled.");
  }

  /**
   * A cancellation is never retried on its own.
   */
  @Override
  public boolean isRetryable() {
    return false;
  }
}
