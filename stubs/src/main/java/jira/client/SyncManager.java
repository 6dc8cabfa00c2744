// Stand-in for the host application's container actor SyncManager, known by its role.
package jira.client;

public class SyncManager {
  public static final ComponentRole ROLE = ComponentRole.create(SyncManager.class);

  private final ConnectionManager connectionManager;

  public SyncManager() {
    this(new ConnectionManager());
  }

  public SyncManager(ConnectionManager connectionManager) {
    this.connectionManager = connectionManager;
  }

  public ConnectionManager getConnectionManager() {
    return connectionManager;
  }

  /**
   * Runs the sync component that the connection's container holds; null when it did not run.
   */
  public DateRange requestSync(Connection connection, SyncRequest request) {
    SyncComponentBase component = (SyncComponentBase) ((JiraConnection) connection).getActor(SyncComponentBase.ROLE);
    if (component == null)
      throw new IllegalStateException("no sync component for " + connection.getId());
    return component.runSync(request);
  }
}
