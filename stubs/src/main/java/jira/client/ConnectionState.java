// Stand-in for the host application's state of a connection.
package jira.client;

public enum ConnectionState {
  INITIALIZING,
  READY,
  UNAVAILABLE;

  public boolean isReady() {
    return this == READY;
  }

  public boolean isUnavailable() {
    return this == UNAVAILABLE;
  }
}
