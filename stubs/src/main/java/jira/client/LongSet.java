// Stand-in for the host application's set of longs, written from its callers.
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongIterator;
import com.almworks.integers.LongList;

/**
 * Longs without duplicates, iterated in the order first added.
 */
public class LongSet implements LongList {
  private final LongArray values = new LongArray();

  public LongSet() {
  }

  public boolean contains(long value) {
    return values.contains(value);
  }

  public void add(long value) {
    if (!values.contains(value))
      values.add(value);
  }

  public LongIterator iterator() {
    return values.iterator();
  }

  public int size() {
    return values.size();
  }

  public long get(int index) {
    return values.get(index);
  }

  public boolean isEmpty() {
    return values.isEmpty();
  }
}
