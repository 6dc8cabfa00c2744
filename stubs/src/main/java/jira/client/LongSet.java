// Stand-in for the host application's set of longs, written from its callers.
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongIterator;

/**
 * Longs without duplicates, iterated in the order first added.
 */
public class LongSet {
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
}
