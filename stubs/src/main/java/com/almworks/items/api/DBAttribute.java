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

  /** How values of an attribute are composed of scalars. */
  public enum ScalarComposition {
    SCALAR, SET, LIST
  }

  /**
   * Attributes whose value class is a List or a Set hold collections; all others hold one scalar.
   */
  public ScalarComposition getComposition() {
    if (valueClass != null && java.util.List.class.isAssignableFrom(valueClass))
      return ScalarComposition.LIST;
    if (valueClass != null && java.util.Set.class.isAssignableFrom(valueClass))
      return ScalarComposition.SET;
    return ScalarComposition.SCALAR;
  }

  public Class getScalarClass() {
    return valueClass;
  }

  public T getValue(long item, DBReader reader) {
    return reader.getValue(item, this);
  }

  /**
   * This attribute's value of each item (Long), in order; items without it give null.
   */
  public java.util.List<T> collectValues(java.util.Collection items, DBReader reader) {
    java.util.List<T> result = new java.util.ArrayList<T>();
    for (Object item : items)
      result.add(item == null ? null : reader.getValue((Long) item, this));
    return result;
  }

  public String getName() {
    return id;
  }

  /**
   * This attribute's value of each item of the list, in order; items without it give null.
   */
  public java.util.List<T> collectValues(com.almworks.integers.LongList items, DBReader reader) {
    java.util.List<T> result = new java.util.ArrayList<T>();
    for (int i = 0; i < items.size(); i++)
      result.add(reader.getValue(items.get(i), this));
    return result;
  }
}
