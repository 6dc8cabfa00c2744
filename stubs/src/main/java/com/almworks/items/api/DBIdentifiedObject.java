// Stand-in for the maker's item database library (com.almworks.items.api): an object known by its id, stored as one item, written from its callers.
package com.almworks.items.api;

public class DBIdentifiedObject {
  private final String id;

  public DBIdentifiedObject(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public boolean equals(Object obj) {
    return obj != null && obj.getClass() == getClass() && id.equals(((DBIdentifiedObject) obj).id);
  }

  public int hashCode() {
    return id.hashCode();
  }

  public String toString() {
    return id;
  }
}
