package jira.client;

/**
 * The server could not be reached at all, for example its host name is unknown.
 */
public class ConnectionFailedException extends AuthException {
  public ConnectionFailedException(String url, String problem, Throwable cause) {
    super("cannot connect to " + url + ": " + problem, cause, "Connection Failed",
      "Cannot connect to JIRA server (" + problem + ").");
  }
}
