// Stand-in for the host application's place where a query opens (a named tab for a connection), written from its callers.
package jira.client;

public class QueryPlace {
  private final String name;
  private final ConnectionRef connection;

  private QueryPlace(String name, ConnectionRef connection) {
    this.name = name;
    this.connection = connection;
  }

  public static QueryPlace create(String name, ConnectionRef connection) {
    return new QueryPlace(name, connection);
  }

  public String getName() {
    return name;
  }

  public ConnectionRef getConnection() {
    return connection;
  }
}
