// Stands in for the host application's growable list of primitive longs (used by IdSelection without an import).
package jira.client;

import java.util.Arrays;

public class LongList {
  private long[] items;
  private int size;

  public LongList() {
    items = new long[10];
  }

  public LongList(LongList copyFrom) {
    items = Arrays.copyOf(copyFrom.items, Math.max(copyFrom.size, 1));
    size = copyFrom.size;
  }

  public void add(long value) {
    if (size == items.length)
      items = Arrays.copyOf(items, size * 2);
    items[size++] = value;
  }

  public long get(int index) {
    if (index < 0 || index >= size)
      throw new IndexOutOfBoundsException(index + " of " + size);
    return items[index];
  }

  public int size() {
    return size;
  }

  public boolean contains(long value) {
    for (int i = 0; i < size; i++)
      if (items[i] == value)
        return true;
    return false;
  }

  public String toString() {
    return Arrays.toString(Arrays.copyOf(items, size));
  }
}
