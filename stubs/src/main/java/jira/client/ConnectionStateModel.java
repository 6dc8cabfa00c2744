// Stand-in for the host application's model of a connection's state: holds the current state.
package jira.client;

public class ConnectionStateModel {
  private volatile ConnectionState state = ConnectionState.READY;

  public ConnectionState getState() {
    return state;
  }

  public ConnectionState getValue() {
    return state;
  }

  public void setValue(ConnectionState state) {
    this.state = state;
  }
}
