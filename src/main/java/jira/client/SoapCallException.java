package jira.client;

/**
 * A SOAP call that failed without an answer from the JIRA service: the request could not be sent,
 * or the reply could not be read.
 */
public class SoapCallException extends AuthException {
  /**
   * Subclass of AuthException, so handlers of AuthException also catch these failures.
   */
  public SoapCallException(String description, Throwable cause, String title, String message) {
    super(description, cause, title, message);
  }
}
