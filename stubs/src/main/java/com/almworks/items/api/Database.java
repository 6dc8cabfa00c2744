// Stand-in for the maker's item database library (com.almworks.items.api): the item database, in memory, written from its callers.
package com.almworks.items.api;

import java.util.Map;

import com.almworks.integers.LongArray;
import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Items are positive longs with attribute values. Transactions run at once, one at a time.
 */
public class Database {
  public static final TypedKey<Database> ROLE = TypedKey.create("database", Database.class);

  private final Map<Long, Map<DBAttribute, Object>> items = Collections15.linkedHashMap();
  private final Map<DBIdentifiedObject, Long> materialized = Collections15.hashMap();
  private long lastItem;

  public Database() {
  }

  public synchronized <T> DBResult<T> read(DBPriority priority, ReadTransaction<T> transaction) {
    return new DBResult<T>(transaction.transaction(new DBReader(this)));
  }

  public synchronized long createItem() {
    lastItem++;
    items.put(lastItem, Collections15.<DBAttribute, Object>hashMap());
    return lastItem;
  }

  /**
   * The item of the object, created on first use.
   */
  public synchronized long materialize(DBIdentifiedObject object) {
    Long item = materialized.get(object);
    if (item == null) {
      item = createItem();
      materialized.put(object, item);
    }
    return item;
  }

  synchronized long findMaterialized(DBIdentifiedObject object) {
    Long item = materialized.get(object);
    return item == null ? 0 : item;
  }

  public synchronized <T> void setValue(long item, DBAttribute<T> attribute, T value) {
    Map<DBAttribute, Object> values = items.get(item);
    if (values == null)
      throw new IllegalArgumentException("no item " + item);
    if (value == null)
      values.remove(attribute);
    else
      values.put(attribute, value);
    changedAt.put(item, ++changes);
  }

  private final Map<Long, Long> changedAt = Collections15.hashMap();
  private long changes;

  /**
   * How many values have been written so far.
   */
  public synchronized long getChangeCount() {
    return changes;
  }

  /**
   * The change count at the item's last written value; 0 when none was written.
   */
  public synchronized long getItemChange(long item) {
    Long change = changedAt.get(item);
    return change == null ? 0 : change;
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> T getValue(long item, DBAttribute<T> attribute) {
    Map<DBAttribute, Object> values = items.get(item);
    return values == null ? null : (T) values.get(attribute);
  }

  synchronized LongArray findItems(DP predicate, DBReader reader) {
    LongArray result = new LongArray();
    for (Long item : items.keySet()) {
      if (predicate.accept(item, reader))
        result.add(item);
    }
    return result;
  }

  /**
   * Read access outside a read transaction (the stand-in runs everything at once).
   */
  public DBReader reader() {
    return new DBReader(this);
  }

  public <T> DBResult<T> readBackground(ReadTransaction<T> transaction) {
    return read(DBPriority.BACKGROUND, transaction);
  }

  private final Map<DBAttribute, Long> materializedAttributes = Collections15.hashMap();

  /**
   * The item that stands for the attribute, created on first use.
   */
  public synchronized long materialize(DBAttribute attribute) {
    Long item = materializedAttributes.get(attribute);
    if (item == null) {
      item = createItem();
      materializedAttributes.put(attribute, item);
    }
    return item;
  }

  synchronized long findMaterialized(DBAttribute attribute) {
    Long item = materializedAttributes.get(attribute);
    return item == null ? 0 : item;
  }

  /**
   * The attribute that the item stands for, or null when it stands for none.
   */
  synchronized DBAttribute findAttribute(long item) {
    for (Map.Entry<DBAttribute, Long> e : materializedAttributes.entrySet()) {
      if (e.getValue() == item)
        return e.getKey();
    }
    return null;
  }

  /**
   * The identified object (such as an item type) that the item stands for, or null.
   */
  synchronized DBIdentifiedObject findObject(long item) {
    for (Map.Entry<DBIdentifiedObject, Long> e : materialized.entrySet())
      if (e.getValue() == item)
        return e.getKey();
    return null;
  }

  /**
   * Runs the task with write access, at once and alone.
   */
  public synchronized <T> DBResult<T> write(WriteTransaction<T> transaction) {
    T value = transaction.transaction(new DBWriter(this, lastIcn + 1));
    return new DBResult<T>(value, ++lastIcn);
  }

  /** The ICN of the last write. */
  private long lastIcn;

  /**
   * Makes an existing item the item of the object.
   */
  public synchronized void bindMaterialized(DBIdentifiedObject object, long item) {
    materialized.put(object, item);
  }

  /**
   * A copy of all values of the item (empty when there is no such item).
   */
  synchronized Map<DBAttribute, Object> valuesOf(long item) {
    Map<DBAttribute, Object> values = items.get(item);
    Map<DBAttribute, Object> result = Collections15.linkedHashMap();
    if (values != null)
      result.putAll(values);
    return result;
  }
}
