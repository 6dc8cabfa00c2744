// Stand-in for the host application's engine (owner of the connections), written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public class Engine {
  public static final TypedKey<Engine> ROLE = TypedKey.create("engine", Engine.class);

  private final ConnectionManager connectionManager = new ConnectionManager();

  public ConnectionManager getConnectionManager() {
    return connectionManager;
  }
}
