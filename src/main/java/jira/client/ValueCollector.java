/*
 * Read transaction that gathers the distinct non-null KEY values of the owner's items whose ID is
 * not in the excluded set. FilteredItems runs it in a background read and waits for the list. The
 * returned order follows a hash set, not the item order.
 */
package jira.client;

import com.almworks.integers.IntArray;
import com.almworks.integers.LongIterator;
import com.almworks.integers.LongList;
import com.almworks.items.api.DBOperationCancelledException;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.ReadTransaction;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

class ValueCollector implements ReadTransaction {
  final ComponentContext cancelFlag;
  /**
   * Sorted and de-duplicated by FilteredItems before construction, which the binary search below
   * requires.
   */
  final IntArray excludedIds;
  final FilteredItems owner;

  ValueCollector(FilteredItems owner, ComponentContext cancelFlag, IntArray excludedIds) {
    this.owner = owner;
    this.cancelFlag = cancelFlag;
    this.excludedIds = excludedIds;
  }

  public List collectValues(DBReader reader) {
    Collection<String> names = Collections15.hashSet();
    LongList itemIds = owner.loadIds(reader);
    if (itemIds == null) {
      return null;
    }
    for (LongIterator ii : itemIds) {
      // Checked once per item, so a cancel aborts the read through the exception.
      if (cancelFlag.isCancelled() == Boolean.TRUE) {
        throw new DBOperationCancelledException();
      }
      long item = ii.value();
      Integer id = ItemAttributes.ID.getValue(item, reader);
      String groupKey = ItemAttributes.KEY.getValue(item, reader);
      if (id != null && excludedIds.binarySearch(id) < 0) {
        if (groupKey != null) {
          names.add(groupKey);
        }
      }
    }
    return Collections15.arrayList(names);
  }

  public Object transaction(DBReader reader) {
    return collectValues(reader);
  }
}
