// Stand-in for the host application's column key: a schema attribute of items that lists and problem checks read.
package jira.client;

public class ColumnKey<T> extends LinkAttribute<T> {
  private ColumnLoader loader;

  public ColumnKey(String id, Class<T> valueClass) {
    super(id, valueClass, null);
  }

  /**
   * A list column named in the namespace whose values the loader reads.
   */
  public static ColumnKey create(String namespace, String name, ColumnLoader loader) {
    ColumnKey key = new ColumnKey(namespace + ":" + name, Object.class);
    key.loader = loader;
    return key;
  }

  /**
   * The column's values for an item, as a list or view shows them: the loader's value of each item
   * (not removed) that refers to it through the loader's attribute; the loader adds its hints.
   */
  public java.util.List loadValues(com.almworks.items.api.DBReader reader, final long item, ServiceResolver resolver,
    HintSet hints)
  {
    java.util.List values = org.almworks.util.Collections15.arrayList();
    if (loader == null)
      return values;
    final com.almworks.items.api.DBAttribute attribute = loader.getAttribute();
    com.almworks.integers.LongArray items = reader.query(new com.almworks.items.api.DP() {
      public boolean accept(long candidate, com.almworks.items.api.DBReader r) {
        return Long.valueOf(item).equals(r.getValue(candidate, attribute));
      }
    }).copyItemsSorted();
    for (int i = 0; i < items.size(); i++) {
      Object value = loader.extractValue(new Item(reader, items.get(i)), resolver);
      if (value != null && loader.getValueClass().isInstance(value))
        values.add(value);
    }
    loader.addHintIfNotEmpty(new Item(reader, item), hints, values);
    return values;
  }

  /**
   * The column of a schema attribute: the same id, so the same database attribute.
   */
  public static <T> ColumnKey<T> of(LinkAttribute<T> attribute) {
    return new ColumnKey<T>(attribute.getId(), attribute.getValueClass());
  }
}
