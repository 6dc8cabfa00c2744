// Stand-in for the maker's item database library (com.almworks.items.api): an item type, written from its callers.
package com.almworks.items.api;

public class DBItemType extends DBIdentifiedObject {
  public DBItemType(String id) {
    super(id);
  }
}
