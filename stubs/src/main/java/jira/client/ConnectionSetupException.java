// Stand-in for the host application's connection setup failure, written from its callers.
package jira.client;

/**
 * A connection cannot be created from its configuration.
 */
public class ConnectionSetupException extends RuntimeException {
  public ConnectionSetupException(String message) {
    super(message);
  }

  public ConnectionSetupException(String message, Throwable cause) {
    super(message, cause);
  }
}
