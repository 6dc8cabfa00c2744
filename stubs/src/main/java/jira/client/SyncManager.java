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
}
