package jira.client;

/**
 * The server refused the session token of a fresh login.
 */
public class InvalidTokenException extends AuthException {
  public InvalidTokenException(Throwable cause) {
    // The cause must not be null, since its message is built into the text.
    super("token refused: " + cause.getMessage(), cause, "Authentication Problem",
      "JIRA server did not accept the session it has just opened.");
  }
}
