// Stand-in for the host application's connection interface (one configured server of a provider), written from its callers.
package jira.client;

public interface Connection {
  String getId();

  /**
   * Whether the connection can be worked with now.
   */
  boolean isUsable();

  /**
   * The item that stands for the connection in the item database.
   */
  long getConnectionItem();

  ItemProvider getProvider();

  com.almworks.items.api.ItemReference getConnectionRef();

  /**
   * The task that downloads the issues of a local query over this connection (the host runs it
   * when it opens the query); localQuery selects the local issues the query shows, localItems are
   * those issues when known, or null.
   */
  BackgroundTask createQuerySync(String name, Constraint query, com.almworks.items.api.DBFilter localQuery,
    com.almworks.integers.LongList localItems, ResultHandler handler);

  /**
   * The browser addresses of a local query over this connection.
   */
  QueryUrlInfo describeQuery(Constraint query, com.almworks.items.api.DBReader reader);
}
