// Stand-in for the host application's configuration error, written from its callers.
package jira.client;

/**
 * A configuration value is missing, malformed or of the wrong type.
 */
public class ConfigurationException extends RuntimeException {
  public ConfigurationException(String message) {
    super(message);
  }

  public ConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }
}
