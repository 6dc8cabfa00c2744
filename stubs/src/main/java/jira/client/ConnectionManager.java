// Stand-in for the host application's registry of configured connections, written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

public class ConnectionManager {
  private final Map<Long, Connection> connections = Collections15.hashMap();

  public synchronized void add(long connectionItem, Connection connection) {
    connections.put(connectionItem, connection);
    list.add(connection);
    changes.fireChanged();
  }

  /**
   * The connection whose database item is given, or null.
   */
  public synchronized Connection getConnection(Long connectionItem) {
    return connectionItem == null ? null : connections.get(connectionItem);
  }

  private final ConnectionList list = new ConnectionList();
  private final ChangeModel changes = new ChangeModel();
  private final ChangeModel settingsModel = new ChangeModel();
  private final java.util.List<ConnectionSettingsListener> connectionListeners = Collections15.arrayList();

  public ConnectionList getConnections() {
    return list;
  }

  /**
   * The name of the connection with the id, or the id when there is no such connection.
   */
  public synchronized String getConnectionName(String id) {
    for (Connection connection : connections.values())
      if (id != null && id.equals(connection.getId()))
        return connection instanceof JiraConnection ? ((JiraConnection) connection).getConnectionName() : id;
    return id;
  }

  /**
   * Listens to the list of connections.
   */
  public void addListener(org.almworks.util.detach.Lifespan life, ThreadGate gate, ChangeListener listener) {
    changes.addListener(life, gate, listener);
  }

  /**
   * The model of the connections' common settings.
   */
  public ChangeModel getSettingsModel() {
    return settingsModel;
  }

  /**
   * Listens to changes of each connection's settings, until the returned detach is called.
   */
  public org.almworks.util.detach.Detach addConnectionListener(final ThreadGate gate,
    final ConnectionSettingsListener listener)
  {
    synchronized (connectionListeners) {
      connectionListeners.add(listener);
    }
    return new org.almworks.util.detach.Detach() {
      public void detach() {
        synchronized (connectionListeners) {
          connectionListeners.remove(listener);
        }
      }
    };
  }
}
