// Stand-in for the host application's item database facade: one item read through a DBReader.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

/**
 * An item id together with the reader it is read through; values are read from the database on each call.
 */
public class Item implements ItemRef {
  private final DBReader reader;
  private final long id;

  public Item(DBReader reader, long id) {
    this.reader = reader;
    this.id = id;
  }

  public long getId() {
    return id;
  }

  public DBReader getReader() {
    return reader;
  }

  @SuppressWarnings("unchecked")
  public <T> T getValue(DBAttribute attribute) {
    return (T) reader.getValue(id, attribute);
  }

  public Object get(DBAttribute attribute) {
    return reader.getValue(id, attribute);
  }

  public Object get(DBAttribute attribute, Object defaultValue) {
    Object value = reader.getValue(id, attribute);
    return value == null ? defaultValue : value;
  }

  /**
   * Another item read through the same reader.
   */
  public Item getItem(long item) {
    return new Item(reader, item);
  }

  public Item forItem(long item) {
    return getItem(item);
  }

  public ItemState getState() {
    ItemState state = reader.getValue(id, ItemState.ATTRIBUTE);
    return state == null ? ItemState.ACTIVE : state;
  }

  public String toString() {
    return "item:" + id;
  }

  private Transaction transaction;

  /**
   * An item inside a write transaction: setValue and updateValue write through it.
   */
  public Item(Transaction transaction, long id) {
    this(transaction.getDatabase().reader(), id);
    this.transaction = transaction;
  }

  public Transaction getTransaction() {
    return transaction;
  }

  /**
   * The item whose id the attribute holds, or null.
   */
  public Item getReferenced(DBAttribute attribute) {
    Object value = reader.getValue(id, attribute);
    if (!(value instanceof Long))
      return null;
    return transaction != null ? new Item(transaction, (Long) value) : new Item(reader, (Long) value);
  }

  /**
   * Items are stored as their ids, collections of items as lists of ids (sets for a set attribute).
   */
  public void setValue(DBAttribute attribute, Object value) {
    // an attribute as a value is a reference to the item that stands for it
    Object stored = value instanceof DBAttribute
      ? Long.valueOf(transaction.getDatabase().materialize((DBAttribute) value)) : toStored(value);
    if (stored instanceof java.util.List && attribute.getComposition() == DBAttribute.ScalarComposition.SET)
      stored = new java.util.LinkedHashSet((java.util.List) stored);
    transaction.getDatabase().setValue(id, attribute, stored);
    transaction.changed(id);
  }

  /**
   * Like setValue, but a null value leaves the stored one as it is.
   */
  public void updateValue(DBAttribute attribute, Object value) {
    if (value != null)
      setValue(attribute, value);
  }

  private static Object toStored(Object value) {
    if (value instanceof Item)
      return ((Item) value).getId();
    if (value instanceof java.util.Collection) {
      java.util.List<Object> result = org.almworks.util.Collections15.arrayList();
      for (Object o : (java.util.Collection) value)
        result.add(toStored(o));
      return result;
    }
    return value;
  }

  /**
   * The value, or the default when the item has none.
   */
  @SuppressWarnings("unchecked")
  public <T> T getValueOrDefault(DBAttribute<T> attribute, T defaultValue) {
    Object value = reader.getValue(id, attribute);
    return value == null ? defaultValue : (T) value;
  }

  public long getItemId() {
    return id;
  }

  /**
   * The item itself: an item read by id is already resolved.
   */
  public Item resolve() {
    return this;
  }

  /**
   * The item's sync state against the server; SYNC when none is stored.
   */
  /**
   * Marks a received item changed here, as the host does on a local write: its last received
   * version is kept beside it (ItemSnapshot.SERVER_VERSION, without the connection) and it is
   * edited. New and already changed items stay as they are.
   */
  public void markLocalChange() {
    if (getSyncState() != SyncState.SYNC || getValue(ItemState.ATTRIBUTE) == ItemState.NEW)
      return;
    com.almworks.items.api.Database database = transaction.getDatabase();
    if (getValue(ItemSnapshot.SERVER_VERSION) == null) {
      long base = database.createItem();
      for (java.util.Map.Entry<DBAttribute, Object> e : database.reader().getValues(id).entrySet())
        if (e.getKey() != DBAttribute.TYPE && !e.getKey().equals(com.almworks.items.util.SyncAttributes.CONNECTION))
          database.setValue(base, e.getKey(), e.getValue());
      setValue(ItemSnapshot.SERVER_VERSION, base);
    }
    setValue(SyncState.ATTRIBUTE, SyncState.EDITED);
  }

  public SyncState getSyncState() {
    SyncState state = (SyncState) reader.getValue(id, SyncState.ATTRIBUTE);
    return state == null ? SyncState.SYNC : state;
  }

  /**
   * The value, or the default when it is not set.
   */
  @SuppressWarnings("unchecked")
  public <T> T getValue(DBAttribute<T> attribute, T defaultValue) {
    return (T) get(attribute, defaultValue);
  }

  public boolean isRemoved() {
    return Boolean.TRUE.equals(reader.getValue(id, Transaction.REMOVED));
  }

  /**
   * The item the attribute refers to, or null.
   */
  public Item follow(DBAttribute attribute) {
    return getReferenced(attribute);
  }

  public long getItem() {
    return id;
  }

  /**
   * Schema attributes are bound to the database in the "jira" namespace.
   */
  public Object get(LinkAttribute key) {
    return get(JiraDbAccess.attributeOf(key));
  }

  @SuppressWarnings("unchecked")
  public <T> T getValue(LinkAttribute<T> key) {
    return (T) get(JiraDbAccess.attributeOf(key));
  }

  public Item follow(LinkAttribute key) {
    return getReferenced(JiraDbAccess.attributeOf(key));
  }

  public Item getReference(LinkAttribute key) {
    return follow(key);
  }

  /**
   * An item type value (MasterAttribute with key values) is stored as the item it names, created when missing.
   */
  public void setValue(LinkAttribute key, Object value) {
    if (value instanceof MasterAttribute && ((MasterAttribute) value).getType() != null)
      value = transaction.findOrCreate((MasterAttribute) value);
    setValue(JiraDbAccess.attributeOf(key), value);
  }

  public void putValue(LinkAttribute key, Object value) {
    setValue(key, value);
  }

  /**
   * All values of the item.
   */
  @SuppressWarnings("unchecked")
  public com.almworks.items.util.AttributeMap getAttributes() {
    com.almworks.items.util.AttributeMap map = new com.almworks.items.util.AttributeMap();
    for (java.util.Map.Entry<DBAttribute, Object> e : reader.getValues(id).entrySet())
      map.put(e.getKey(), e.getValue());
    return map;
  }

  /**
   * Whether the item is neither removed nor deleted.
   */
  public boolean isAlive() {
    return !isRemoved() && !getState().isDeleted();
  }

  public Item getReference(DBAttribute attribute) {
    return getReferenced(attribute);
  }

  /**
   * The item as a value of its item type: the id of its type and its values by schema or database attribute.
   */
  public ItemType getType() {
    Long type = reader.getValue(id, DBAttribute.TYPE);
    com.almworks.items.api.DBIdentifiedObject object = type == null ? null : reader.getObject(type);
    final String typeId = object == null ? null : object.getId();
    return new ItemType() {
      public String getTypeId() {
        return typeId;
      }

      public Object getValue(Object key) {
        if (key instanceof LinkAttribute)
          return get((LinkAttribute) key);
        return key instanceof DBAttribute ? get((DBAttribute) key) : null;
      }

      // the same type as the schema type (MasterAttribute) stored under this item type
      public boolean equals(Object obj) {
        if (obj instanceof MasterAttribute)
          return obj.equals(this);
        return obj instanceof ItemType && String.valueOf(typeId).equals(((ItemType) obj).getTypeId());
      }

      public int hashCode() {
        return String.valueOf(typeId).hashCode();
      }
    };
  }

  /**
   * The item is attached to the event: it is resolved by the event's changes (a problem item is kept
   * as a fake).
   */
  public void attachChanges(ChangeEvent changes) {
    changes.attach(this);
  }

  /**
   * Copies all values of the other item onto this one.
   */
  public void copyFrom(Item other) {
    if (other.getId() == id)
      return;
    for (java.util.Map.Entry<DBAttribute, Object> e : other.getReader().getValues(other.getId()).entrySet())
      setValue(e.getKey(), e.getValue());
  }

  public boolean hasValue(DBAttribute attribute) {
    return reader.getValue(id, attribute) != null;
  }

  /**
   * The item's handle: the item itself, whose id identifies it.
   */
  public Item getHandle() {
    return this;
  }

  /**
   * The value of the item that the reference attribute points to, or null.
   */
  public Object getReferencedValue(DBAttribute reference, DBAttribute attribute) {
    Item referenced = getReferenced(reference);
    return referenced == null ? null : referenced.get(attribute);
  }

  public DBReader reader() {
    return reader;
  }

  /**
   * The item the reference attribute points to, or null.
   */
  public Item related(DBAttribute attribute) {
    return getReferenced(attribute);
  }
}
