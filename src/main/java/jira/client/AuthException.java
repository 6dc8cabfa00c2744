package jira.client;

/**
 * Root of the connector's exceptions. The description goes to the log; the short message is a
 * title for the user and the long message explains the problem.
 */
public class AuthException extends RuntimeException {
  private final String shortMessage;
  private final String longMessage;

  public AuthException(String description, String shortMessage, String longMessage) {
    super(description);
    this.shortMessage = shortMessage;
    this.longMessage = longMessage;
  }

  public AuthException(String description, Throwable cause, String shortMessage, String longMessage) {
    super(description, cause);
    this.shortMessage = shortMessage;
    this.longMessage = longMessage;
  }

  public String getDescription() {
    return getMessage();
  }

  public String getShortMessage() {
    return shortMessage;
  }

  public String getLongMessage() {
    return longMessage;
  }

  /**
   * The text to show: the long message, else the short one, else the description.
   */
  public String getDisplayMessage() {
    // Null and empty messages count as missing, so the description is the last fallback, and it
    // may itself be null.
    if (longMessage != null && longMessage.length() > 0)
      return longMessage;
    if (shortMessage != null && shortMessage.length() > 0)
      return shortMessage;
    return getDescription();
  }

  /**
   * The display message followed by the description when that says something else.
   */
  public String getFullMessage() {
    String display = getDisplayMessage();
    String description = getDescription();
    // Example: long message "Check the password" and description "HTTP 401" give "Check the
    // password (HTTP 401)". When the display already is the description, it appears once.
    if (description == null || description.length() == 0 || description.equals(display))
      return display;
    return display + " (" + description + ")";
  }

  /**
   * Whether another attempt of the failed operation may succeed. Subclasses that stand for a
   * definite answer of the server say no.
   */
  public boolean isRetryable() {
    return true;
  }

  /**
   * Whether the server may have carried out the request although the client saw a failure.
   */
  public boolean mayHaveSucceeded() {
    // Defaults to true, so callers must not assume that a failed request had no effect on the
    // server.
    return true;
  }
}
