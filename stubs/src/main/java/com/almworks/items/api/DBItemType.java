// Stand-in for the maker's item database library (com.almworks.items.api): an item type, written from its callers.
package com.almworks.items.api;

public class DBItemType extends DBIdentifiedObject {
  public DBItemType(String id) {
    super(id);
  }

  /**
   * An item type is known by its id, whichever handle (such as an item proxy) names it.
   */
  public boolean equals(Object obj) {
    return obj instanceof DBItemType && getId().equals(((DBItemType) obj).getId());
  }

  public int hashCode() {
    return getId().hashCode();
  }
}
