/*
 * A login the server refused, as an AuthException with a fixed title and user text built from the
 * description; isRetryable always returns false.
 */
package jira.client;

/**
 * The server refused the username and password.
 */
public class IncorrectCredentialsException extends AuthException {
  public IncorrectCredentialsException(String description) {
    super(description, "Incorrect Credentials", "JIRA server did not accept the username and password (" + description + ").");
  }

  @Override
  public boolean isRetryable() {
    return false;
  }
}
