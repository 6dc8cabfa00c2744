// Stand-in for the maker's item database library (com.almworks.items.api): an attribute of items, written from its callers.
package com.almworks.items.api;

/**
 * A named attribute of items; attributes with the same id are the same attribute.
 */
public class DBAttribute<T> {
  /** The item type of an item: the item of its DBItemType. */
  public static final DBAttribute<Long> TYPE = new DBAttribute<Long>("sys:type", Long.class);

  private final String id;
  private final Class<T> valueClass;

  public DBAttribute(String id, Class<T> valueClass) {
    this.id = id;
    this.valueClass = valueClass;
  }

  public static <T> DBAttribute<T> create(String id, Class<T> valueClass) {
    return new DBAttribute<T>(id, valueClass);
  }

  public String getId() {
    return id;
  }

  public Class<T> getValueClass() {
    return valueClass;
  }

  public boolean equals(Object obj) {
    return obj instanceof DBAttribute && id.equals(((DBAttribute) obj).id);
  }

  public int hashCode() {
    return id.hashCode();
  }

  public String toString() {
    return id;
  }
}
