// Stand-in for the maker's item database library (com.almworks.items.api): the items that match a predicate, written from its callers.
package com.almworks.items.api;

import com.almworks.integers.LongArray;

public class DBQuery {
  private final DBReader reader;
  private final DP predicate;

  DBQuery(DBReader reader, DP predicate) {
    this.reader = reader;
    this.predicate = predicate;
  }

  /**
   * The items that also match the other predicate.
   */
  public DBQuery query(DP other) {
    return new DBQuery(reader, predicate.c(other));
  }

  /**
   * The first matching item, or 0 when none matches.
   */
  public long getItem() {
    LongArray items = reader.getDatabase().findItems(predicate, reader);
    return items.size() == 0 ? 0 : items.get(0);
  }

  public long count() {
    return reader.getDatabase().findItems(predicate, reader).size();
  }

  /**
   * The matching items in ascending order.
   */
  public LongArray copyItemsSorted() {
    LongArray items = reader.getDatabase().findItems(predicate, reader);
    items.sortUnique();
    return items;
  }
}
