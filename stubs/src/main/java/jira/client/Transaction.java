// Stand-in for the host application's write transaction on the item database: reads and writes go straight to the in-memory Database, for one connection item.
package jira.client;

import java.util.List;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongIterator;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.Database;
import com.almworks.items.api.DP;
import com.almworks.items.dp.DPEquals;
import com.almworks.items.util.SyncAttributes;
import org.almworks.util.Collections15;

public class Transaction {
  /** Set on entities that a reload no longer lists. */
  public static final DBAttribute<Boolean> REMOVED = DBAttribute.create("sys:removed", Boolean.class);

  private final Database database;
  private final long connectionItem;

  public Transaction(Database database, long connectionItem) {
    this.database = database;
    this.connectionItem = connectionItem;
  }

  public Database getDatabase() {
    return database;
  }

  public long getConnectionItem() {
    return connectionItem;
  }

  public Item item(long item) {
    return new Item(this, item);
  }

  List<Item> items(LongArray ids) {
    List<Item> result = Collections15.arrayList();
    for (LongIterator ii : ids)
      result.add(item(ii.value()));
    return result;
  }

  private DP ofType(DBItemType type) {
    DP dp = DPEquals.create(DBAttribute.TYPE, database.materialize(type));
    return connectionItem > 0 ? dp.c(DPEquals.create(SyncAttributes.CONNECTION, connectionItem)) : dp;
  }

  private LongArray find(DP predicate) {
    DBReader reader = database.reader();
    return reader.query(predicate).copyItemsSorted();
  }

  /**
   * The item of the type whose attribute holds the value, or null.
   */
  public Item find(DBItemType type, DBAttribute attribute, Object value) {
    LongArray found = find(ofType(type).c(DPEquals.create(attribute, value)));
    return found.isEmpty() ? null : item(found.get(0));
  }

  public Item getOrCreate(DBItemType type, DBAttribute idAttribute, Object id) {
    if (id == null)
      return null;
    Item found = find(type, idAttribute, id);
    if (found != null)
      return found;
    Item created = create(type);
    created.setValue(idAttribute, id);
    return created;
  }

  public Item create(DBItemType type) {
    long id = database.createItem();
    database.setValue(id, DBAttribute.TYPE, database.materialize(type));
    if (connectionItem > 0)
      database.setValue(id, SyncAttributes.CONNECTION, connectionItem);
    return item(id);
  }

  public ItemSet getAll(DBItemType type) {
    return new ItemSet(this, find(ofType(type)));
  }

  public ItemSet getChildren(DBItemType type, DBAttribute parentAttribute, Item parent) {
    return new ItemSet(this, find(ofType(type).c(DPEquals.create(parentAttribute, parent.getId()))));
  }

  public Item getOrCreateChild(DBItemType type, DBAttribute parentAttribute, Item parent, DBAttribute idAttribute, Object id) {
    if (id == null)
      return null;
    LongArray found = find(ofType(type).c(DPEquals.create(parentAttribute, parent.getId())).c(DPEquals.create(idAttribute, id)));
    if (!found.isEmpty())
      return item(found.get(0));
    Item created = create(type);
    created.setValue(parentAttribute, parent);
    created.setValue(idAttribute, id);
    return created;
  }

  /**
   * The item of the schema type whose key attribute holds the value, created when missing.
   */
  public Item item(MasterAttribute type, LinkAttribute keyAttribute, Object value) {
    return getOrCreate(JiraDbAccess.itemTypeOf(type), JiraDbAccess.attributeOf(keyAttribute), value);
  }

  /**
   * The item of the value's type that has the value's attributes and the attribute set to the
   * value, created when missing.
   */
  public Item addValue(MasterAttribute owner, LinkAttribute attribute, Object value) {
    MasterAttribute type = owner.getType() != null ? owner.getType() : owner;
    java.util.Map<LinkAttribute, Object> keys = owner.getLinkValues();
    keys.put(attribute, value);
    DP dp = ofType(JiraDbAccess.itemTypeOf(type));
    for (java.util.Map.Entry<LinkAttribute, Object> e : keys.entrySet())
      dp = dp.c(DPEquals.create(JiraDbAccess.attributeOf(e.getKey()), e.getValue()));
    LongArray found = find(dp);
    if (!found.isEmpty())
      return item(found.get(0));
    Item created = create(JiraDbAccess.itemTypeOf(type));
    for (java.util.Map.Entry<LinkAttribute, Object> e : keys.entrySet())
      created.setValue(JiraDbAccess.attributeOf(e.getKey()), e.getValue());
    return created;
  }

  /**
   * A deletion of the items of the type whose key attribute holds the key; execute marks them removed.
   */
  public Deletion deleteByKey(DBItemType type, DBAttribute keyAttribute, Object key) {
    return new Deletion(find(ofType(type).c(DPEquals.create(keyAttribute, key))));
  }

  public class Deletion {
    private final LongArray items;

    Deletion(LongArray items) {
      this.items = items;
    }

    public void execute() {
      for (LongIterator ii : items)
        item(ii.value()).setValue(REMOVED, Boolean.TRUE);
    }

    public void delete() {
      execute();
    }
  }

  private static final java.util.Map<Database, java.util.Map<String, ItemList>> LISTS = new java.util.WeakHashMap<Database, java.util.Map<String, ItemList>>();

  /**
   * The named list kept with the database; created empty on first use.
   */
  public ItemList getList(String name) {
    synchronized (LISTS) {
      java.util.Map<String, ItemList> lists = LISTS.get(database);
      if (lists == null) {
        lists = Collections15.hashMap();
        LISTS.put(database, lists);
      }
      ItemList list = lists.get(name);
      if (list == null) {
        list = new ItemList(name);
        lists.put(name, list);
      }
      return list;
    }
  }

  /**
   * A new empty list of the name, not yet kept with the database.
   */
  public ItemList createList(String name) {
    return new ItemList(name);
  }

  private final java.util.Set<Long> changed = new java.util.LinkedHashSet<Long>();

  /**
   * Records an item written through this transaction.
   */
  synchronized void changed(long item) {
    changed.add(item);
  }

  /**
   * The items this transaction changed, in the order of their first change.
   */
  public synchronized List<Long> getChangedItems() {
    return Collections15.arrayList(changed);
  }

  /**
   * The items of the type that this transaction changed, as item references, in the order of their
   * first change.
   */
  public List getChanged(DBItemType type) {
    long typeItem = database.materialize(type);
    List<Item> result = Collections15.arrayList();
    synchronized (this) {
      for (Long item : changed)
        if (Long.valueOf(typeItem).equals(database.getValue(item, DBAttribute.TYPE)))
          result.add(item(item));
    }
    return result;
  }

  private static DBItemType dbType(ItemType type) {
    return JiraDbAccess.itemTypeOf((MasterAttribute) type);
  }

  /**
   * The item of the type whose key holds the value, created when missing; null for a null value.
   */
  public Item findOrCreate(ItemType type, LinkAttribute key, Object value) {
    return getOrCreate(dbType(type), JiraDbAccess.attributeOf(key), value);
  }

  /**
   * The item of the type that refers to the parent under parentKey and whose key holds the
   * value, created when missing; null for a null value.
   */
  public Item findOrCreate(ItemType type, LinkAttribute parentKey, ItemRef parent, LinkAttribute key, Object value) {
    return findOrCreate(dbType(type), JiraDbAccess.attributeOf(parentKey), parent, JiraDbAccess.attributeOf(key), value);
  }

  public Item findOrCreate(DBItemType type, DBAttribute parentAttribute, ItemRef parent, DBAttribute idAttribute, Object id) {
    if (id == null)
      return null;
    LongArray found = find(ofType(type).c(DPEquals.create(parentAttribute, parent.getItem())).c(DPEquals.create(idAttribute, id)));
    if (!found.isEmpty())
      return item(found.get(0));
    Item created = create(type);
    created.setValue(parentAttribute, parent.getItem());
    created.setValue(idAttribute, id);
    return created;
  }

  /**
   * The item named by a value of an item type (its type and key values), created when missing.
   */
  public Item findOrCreate(MasterAttribute value) {
    DP dp = ofType(dbType(value.getType()));
    java.util.Map<LinkAttribute, Object> keys = value.getLinkValues();
    for (java.util.Map.Entry<LinkAttribute, Object> e : keys.entrySet())
      dp = dp.c(DPEquals.create(JiraDbAccess.attributeOf(e.getKey()), e.getValue()));
    LongArray found = find(dp);
    if (!found.isEmpty())
      return item(found.get(0));
    Item created = create(dbType(value.getType()));
    for (java.util.Map.Entry<LinkAttribute, Object> e : keys.entrySet())
      created.setValue(JiraDbAccess.attributeOf(e.getKey()), e.getValue());
    return created;
  }

  /**
   * The item of the type whose key holds the value, or null.
   */
  public Item find(ItemType type, LinkAttribute key, Object value) {
    return find(dbType(type), JiraDbAccess.attributeOf(key), value);
  }

  /**
   * The kept list of the parent's children of the type (by parentKey); it holds what was last
   * added to it.
   */
  public ItemList getChildren(ItemType type, LinkAttribute parentKey, ItemRef parent) {
    return getList(type.getTypeId() + "/" + parentKey.getId() + "/" + parent.getItem());
  }

  /**
   * The item of the type that refers to the parent under parentKey and whose key holds the
   * value, or null.
   */
  public Item find(ItemType type, LinkAttribute parentKey, ItemRef parent, LinkAttribute key, Object value) {
    LongArray found = find(ofType(dbType(type)).c(DPEquals.create(JiraDbAccess.attributeOf(parentKey), parent.getItem()))
      .c(DPEquals.create(JiraDbAccess.attributeOf(key), value)));
    return found.isEmpty() ? null : item(found.get(0));
  }

  /**
   * The kept list of the parent's children of the type (by the parent attribute).
   */
  public ItemList getChildList(DBItemType type, DBAttribute parentAttribute, ItemRef parent) {
    return getList(type.getId() + "/" + parentAttribute.getId() + "/" + parent.getItem());
  }

  /**
   * The same list as getChildList of the bound type and attribute.
   */
  public ItemList getLinkedList(MasterAttribute type, LinkAttribute parentKey, ItemRef parent) {
    return getChildList(JiraDbAccess.itemTypeOf(type), JiraDbAccess.attributeOf(parentKey), parent);
  }

  public Item findOrCreateLinked(MasterAttribute type, LinkAttribute parentKey, ItemRef parent, LinkAttribute key, Object value) {
    return findOrCreate(type, parentKey, parent, key, value);
  }

  /**
   * The item that a value of an item type names, created when missing.
   */
  public Item materialize(ItemType value) {
    return findOrCreate((MasterAttribute) value);
  }

  /**
   * The items that the values of item types name, in order.
   */
  public List materializeAll(List values) {
    List<Item> result = Collections15.arrayList();
    for (Object value : values)
      result.add(materialize((ItemType) value));
    return result;
  }

  /**
   * The first item whose attribute holds the value, or null.
   */
  public Item findItem(DBAttribute attribute, Object value) {
    LongArray found = find(DPEquals.create(attribute, value));
    return found.isEmpty() ? null : item(found.get(0));
  }

  /**
   * The item the proxy stands for, or null for a null proxy.
   */
  public Item resolve(ItemProxy proxy) {
    return proxy == null ? null : proxy.resolve(this);
  }

  /**
   * A builder of an item of the type, found by the values set on it or created.
   */
  public ItemBuilder newBuilder(DBItemType type) {
    return new ItemBuilder(this, type);
  }
}
