/*
 * Signals that the server refused a login after too many failed attempts, and tells the user to
 * log in through the web first.
 */
package jira.client;

public class CaptchaLoginException extends RemoteAuthException {
  public CaptchaLoginException(String description) {
    super(description, null, "CAPTCHA: please log in using web interface, then retry",
      "JIRA reported maximum number of failed logins exceeded (" + description + "). Please log in using web interface, then retry.",
      ErrorCategory.ACCESS_DENIED);
  }
}
