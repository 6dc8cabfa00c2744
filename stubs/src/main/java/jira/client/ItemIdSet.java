// Stand-in for the host application's set of item ids, written from its callers.
package jira.client;

import com.almworks.integers.LongArray;

/**
 * Item ids without duplicates, in the order first added.
 */
public class ItemIdSet extends LongArray {
  public ItemIdSet() {
  }

  public void add(long item) {
    if (!contains(item))
      super.add(item);
  }

  public void removeItem(long item) {
    LongArray rest = new LongArray();
    for (int i = 0; i < size(); i++) {
      if (get(i) != item)
        rest.add(get(i));
    }
    clear();
    addAll(rest);
  }
}
