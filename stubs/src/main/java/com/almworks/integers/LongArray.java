// Stand-in for the maker's utility library class com.almworks.integers.LongArray, written from its callers.
package com.almworks.integers;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * A growable list of longs.
 */
public class LongArray implements WritableLongList {
  private long[] values;
  private int size;

  public LongArray() {
    values = new long[8];
  }

  public static LongArray create(long... values) {
    LongArray result = new LongArray();
    if (values != null) {
      result.ensureCapacity(values.length);
      System.arraycopy(values, 0, result.values, 0, values.length);
      result.size = values.length;
    }
    return result;
  }

  public static LongArray singleton(long value) {
    LongArray result = new LongArray();
    result.add(value);
    return result;
  }

  /**
   * A new array with the elements of the list; null gives an empty array.
   */
  public static LongArray copy(LongList list) {
    LongArray result = new LongArray();
    result.addAll(list);
    return result;
  }

  public int size() {
    return size;
  }

  public long get(int index) {
    if (index < 0 || index >= size)
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    return values[index];
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public boolean contains(long value) {
    for (int i = 0; i < size; i++)
      if (values[i] == value)
        return true;
    return false;
  }

  public void add(long value) {
    ensureCapacity(size + 1);
    values[size++] = value;
  }

  public void addAll(LongList list) {
    if (list == null)
      return;
    int n = list.size();
    ensureCapacity(size + n);
    for (int i = 0; i < n; i++)
      values[size++] = list.get(i);
  }

  public void clear() {
    size = 0;
  }

  /**
   * Sorts ascending and removes repeated values.
   */
  public void sortUnique() {
    Arrays.sort(values, 0, size);
    int kept = 0;
    for (int i = 0; i < size; i++)
      if (kept == 0 || values[kept - 1] != values[i])
        values[kept++] = values[i];
    size = kept;
  }

  public LongIterator iterator() {
    return new LongIterator() {
      private int next = 0;
      private int current = -1;

      public boolean hasNext() {
        return next < size;
      }

      public LongIterator next() {
        if (next >= size)
          throw new NoSuchElementException();
        current = next++;
        return this;
      }

      public long value() {
        if (current < 0)
          throw new NoSuchElementException();
        return values[current];
      }
    };
  }

  public String toString() {
    StringBuilder result = new StringBuilder("[");
    for (int i = 0; i < size; i++) {
      if (i > 0)
        result.append(", ");
      result.append(values[i]);
    }
    return result.append(']').toString();
  }

  private void ensureCapacity(int capacity) {
    if (capacity > values.length)
      values = Arrays.copyOf(values, Math.max(capacity, values.length * 2));
  }
}
