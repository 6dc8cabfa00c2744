// Stand-in for the host application's item with a text key, written from its callers.
package jira.client;

public interface KeyedItem {
  String getKey();
}
