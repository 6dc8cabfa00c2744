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
}
