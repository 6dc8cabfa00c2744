/*
 * Read transaction that makes the owning FilteredItems load and cache its sorted item ids inside
 * the database read, then returns how many there are.
 */
package jira.client;

import com.almworks.integers.LongList;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.ReadTransaction;

class CountTransaction implements ReadTransaction {
  final FilteredItems owner;

  CountTransaction(FilteredItems owner) {
    this.owner = owner;
  }

  public Integer countItems(DBReader db) {
    LongList list = owner.loadIds(db);
    return list.size();
  }

  public Object transaction(DBReader db) {
    return countItems(db);
  }
}
