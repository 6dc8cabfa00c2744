// Stand-in for the host application's registry of configured connections, written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

public class ConnectionManager {
  private final Map<Long, Connection> connections = Collections15.hashMap();

  public synchronized void add(long connectionItem, Connection connection) {
    connections.put(connectionItem, connection);
  }

  /**
   * The connection whose database item is given, or null.
   */
  public synchronized Connection getConnection(Long connectionItem) {
    return connectionItem == null ? null : connections.get(connectionItem);
  }
}
