// Stand-in for the maker's item database library (com.almworks.items.api): read access to the items, written from its callers.
package com.almworks.items.api;

public class DBReader {
  private final Database database;

  DBReader(Database database) {
    this.database = database;
  }

  Database getDatabase() {
    return database;
  }

  public <T> T getValue(long item, DBAttribute<T> attribute) {
    return database.getValue(item, attribute);
  }

  /**
   * The item that stands for the object, or 0 when it has none.
   */
  public long findMaterialized(DBIdentifiedObject object) {
    return database.findMaterialized(object);
  }

  public DBQuery query(DP predicate) {
    return new DBQuery(this, predicate);
  }

  /**
   * The item that stands for the attribute, or 0 when it has none.
   */
  public long findMaterialized(DBAttribute attribute) {
    return database.findMaterialized(attribute);
  }

  /**
   * The attribute that the item stands for (see findMaterialized), or null.
   */
  public DBAttribute getAttribute(long item) {
    return database.findAttribute(item);
  }

  /**
   * The identified object (such as an item type) that the item stands for, or null.
   */
  public DBIdentifiedObject getObject(long item) {
    return database.findObject(item);
  }

  /**
   * All values the item has, by attribute.
   */
  public java.util.Map<DBAttribute, Object> getValues(long item) {
    return database.valuesOf(item);
  }
}
