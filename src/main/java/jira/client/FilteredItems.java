package jira.client;

import com.almworks.integers.IntArray;
import com.almworks.integers.IntList;
import com.almworks.integers.LongList;
import com.almworks.items.api.DBFilter;
import com.almworks.items.api.DBReader;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Encapsulates database filter and a list of items of a filter.
 * If list of items does not exist, it can be queried on request.
 */
public class FilteredItems {
  private final DBFilter filter;
  private LongList itemIds;

  /**
   * @param filter filter to get set of items
   * @param itemIds item list itself; if unknown, <code>null</code> should be passed
   */
  public FilteredItems(DBFilter filter, LongList itemIds) {
    this.filter = filter;
    this.itemIds = itemIds;
  }

  /**
   * Excluded ids are sorted and deduplicated so the collector can use binary search; an empty set
   * excludes nothing.
   */
  public Collection getValues(Set<Integer> excludedIds, ComponentContext cancelFlag) {
    IntArray excl = IntArray.create(excludedIds);
    excl.sortUnique();
    return queryValues(cancelFlag, excl);
  }

  public List getValues(IntList excludedIds, ComponentContext cancelFlag) {
    IntArray excl = new IntArray(excludedIds);
    excl.sortUnique();
    return queryValues(cancelFlag, excl);
  }

  /**
   * Blocks the calling thread until the background read finishes; the result is whatever the
   * collector returned, including null.
   */
  private List queryValues(ComponentContext cancelFlag, IntArray excl) {
    Object value =
      filter.getDatabase().readBackground(new ValueCollector(this, cancelFlag, excl)).waitForCompletion();
    return (List)value;
  }

  /**
   * Loads the item ids once inside a read transaction and caches them; later calls reuse the
   * cached sorted list without querying again.
   */
  final LongList loadIds(DBReader db) {
    LongList list = itemIds;
    if (list == null) {
      itemIds = list = filter.query(db).copyItemsSorted();
    }
    return list;
  }

  public int getSize() {
    ensureLoaded();
    LongList list = itemIds;
    return list != null ? list.size() : 0;
  }

  /**
   * Runs a background read that fills the id cache through loadIds, then waits for it to complete.
   */
  public void ensureLoaded() {
    LongList list = itemIds;
    if (list != null)
      return;
    filter.getDatabase().readBackground(new CountTransaction(this)).waitForCompletion();
  }
}
