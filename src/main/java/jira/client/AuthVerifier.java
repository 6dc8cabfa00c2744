package jira.client;

/**
 * Checks once that the connection's credentials let it log in to the remote API; reset makes the
 * next verify check again.
 */
public class AuthVerifier {
  private final JiraConnection connection;
  private boolean verified;

  public AuthVerifier(JiraConnection connection) {
    this.connection = connection;
  }

  public synchronized void reset() {
    verified = false;
  }

  /**
   * The failure, or null when the login succeeded (now or at an earlier check since the last reset).
   */
  public synchronized AuthException verify(JiraFacade facade) {
    // A success is remembered until reset, so later calls skip the login test. Failures are never
    // remembered and are tested again.
    if (verified)
      return null;
    try {
      if (!facade.testLogin(connection.getComponentContext()))
        return new IncorrectCredentialsException("Cannot log in to " + connection.getConnectionName());
    } catch (AuthException e) {
      // Connector failures are returned, not thrown; other exceptions still propagate.
      return e;
    }
    verified = true;
    return null;
  }
}
