// Stand-in for the maker's utility library class com.almworks.integers.IntArray, written from its callers.
package com.almworks.integers;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.almworks.util.Collections15;

/**
 * A growable list of ints.
 */
public class IntArray implements IntList {
  private int[] values;
  private int size;

  public IntArray() {
    values = new int[8];
  }

  public IntArray(IntList list) {
    values = new int[Math.max(8, list == null ? 0 : list.size())];
    addAll(list);
  }

  /**
   * A list of the collection's values in its iteration order; null elements are left out.
   */
  public static IntArray create(Collection<Integer> collection) {
    IntArray result = new IntArray();
    if (collection != null)
      for (Iterator<Integer> it = collection.iterator(); it.hasNext();) {
        Integer value = it.next();
        if (value != null)
          result.add(value.intValue());
      }
    return result;
  }

  public int size() {
    return size;
  }

  public int get(int index) {
    checkIndex(index);
    return values[index];
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public boolean contains(int value) {
    for (int i = 0; i < size; i++)
      if (values[i] == value)
        return true;
    return false;
  }

  public int binarySearch(int value) {
    return Arrays.binarySearch(values, 0, size, value);
  }

  public List<Integer> toList() {
    List<Integer> result = Collections15.arrayList(size);
    for (int i = 0; i < size; i++)
      result.add(values[i]);
    return result;
  }

  public void add(int value) {
    ensureCapacity(size + 1);
    values[size++] = value;
  }

  /**
   * Inserts the value before the element at the index; the index may equal the size.
   */
  public void insert(int index, int value) {
    if (index < 0 || index > size)
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    ensureCapacity(size + 1);
    System.arraycopy(values, index, values, index + 1, size - index);
    values[index] = value;
    size++;
  }

  public void addAll(IntList list) {
    if (list == null)
      return;
    int n = list.size();
    ensureCapacity(size + n);
    for (int i = 0; i < n; i++)
      values[size++] = list.get(i);
  }

  /**
   * Removes every element that occurs in the given list.
   */
  public void removeAll(IntList list) {
    if (list == null || list.isEmpty())
      return;
    int kept = 0;
    for (int i = 0; i < size; i++)
      if (!list.contains(values[i]))
        values[kept++] = values[i];
    size = kept;
  }

  /**
   * Keeps only the elements that occur in the given list.
   */
  public void retain(IntList list) {
    int kept = 0;
    if (list != null)
      for (int i = 0; i < size; i++)
        if (list.contains(values[i]))
          values[kept++] = values[i];
    size = kept;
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

  public IntIterator iterator() {
    return new IntIterator() {
      private int next = 0;
      private int current = -1;

      public boolean hasNext() {
        return next < size;
      }

      public IntIterator next() {
        if (next >= size)
          throw new NoSuchElementException();
        current = next++;
        return this;
      }

      public int value() {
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

  private void checkIndex(int index) {
    if (index < 0 || index >= size)
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
  }
}
