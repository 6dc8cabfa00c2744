// Stand-in for the host application's reference to a connection by its id, written from its callers.
package jira.client;

public class ConnectionRef {
  private final String connectionId;

  public ConnectionRef(String connectionId) {
    this.connectionId = connectionId;
  }

  public String getConnectionId() {
    return connectionId;
  }

  public boolean equals(Object obj) {
    return obj instanceof ConnectionRef && connectionId.equals(((ConnectionRef) obj).connectionId);
  }

  public int hashCode() {
    return connectionId.hashCode();
  }

  public String toString() {
    return "connection " + connectionId;
  }
}
