package jira.client;

/**
 * An operation on the server failed; the category tells what kind of failure it is.
 */
public class MoveFailedException extends AuthException {
  /**
   * Null for an uncategorized failure, which is retryable.
   */
  private final ErrorCategory category;

  public MoveFailedException(String logMessage, String title, String message, ErrorCategory category) {
    super(logMessage, title, message);
    this.category = category;
  }

  public MoveFailedException(String logMessage, Throwable cause, String title, String message,
    ErrorCategory category)
  {
    super(logMessage, cause, title, message);
    this.category = category;
  }

  public ErrorCategory getCategory() {
    return category;
  }

  /**
   * A categorized failure is the server's or the data's verdict, so repeating it does not help.
   */
  @Override
  public boolean isRetryable() {
    return category == null;
  }

  /**
   * Only an uncategorized failure may have taken effect on the server.
   */
  @Override
  public boolean mayHaveSucceeded() {
    return category == null;
  }
}
