package jira.client;

/**
 * A URL that cannot be turned into a request.
 */
public class UrlException extends AuthException {
  public UrlException(String description, Throwable cause) {
    // The description is both the message and the text shown under "Bad URL".
    super(description, cause, "Bad URL", description);
  }
}
