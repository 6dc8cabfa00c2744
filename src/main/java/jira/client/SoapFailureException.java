package jira.client;

/**
 * A SOAP call that failed: the server answered with a fault or the call could not be made.
 */
public class SoapFailureException extends AuthException {
  public SoapFailureException(String description, Throwable cause) {
    // The description doubles as the message, under a fixed title.
    super(description, cause, "SOAP call failed", description);
  }
}
