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
}
