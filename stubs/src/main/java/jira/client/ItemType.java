// Stand-in for the host application's item type: the schema identity of a kind of items (MasterAttribute is one).
package jira.client;

public interface ItemType {
  String getTypeId();

  Object getValue(Object key);
}
