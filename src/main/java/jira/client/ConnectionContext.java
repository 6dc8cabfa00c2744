package jira.client;

/**
 * The connection that a sync session works for.
 */
public class ConnectionContext {
  private final JiraConnection connection;

  public ConnectionContext(JiraConnection connection) {
    this.connection = connection;
  }

  public JiraConnection getConnection() {
    return connection;
  }
}
