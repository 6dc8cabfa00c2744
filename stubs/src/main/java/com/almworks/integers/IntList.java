// Stand-in for the maker's utility library class com.almworks.integers.IntList, written from its callers.
package com.almworks.integers;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A read-only list of ints; iterating it gives an IntIterator per element.
 */
public interface IntList extends Iterable<IntIterator> {
  IntList EMPTY = new IntList() {
    public int size() {
      return 0;
    }

    public int get(int index) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
    }

    public boolean isEmpty() {
      return true;
    }

    public boolean contains(int value) {
      return false;
    }

    public int binarySearch(int value) {
      return -1;
    }

    public List<Integer> toList() {
      return Collections.emptyList();
    }

    public IntIterator iterator() {
      return new IntIterator() {
        public boolean hasNext() {
          return false;
        }

        public IntIterator next() {
          throw new NoSuchElementException();
        }

        public int value() {
          throw new NoSuchElementException();
        }
      };
    }

    public String toString() {
      return "[]";
    }
  };

  int size();

  int get(int index);

  boolean isEmpty();

  boolean contains(int value);

  /**
   * On a list sorted ascending: the index of the value, or -(insertion point) - 1 when absent.
   */
  int binarySearch(int value);

  List<Integer> toList();

  IntIterator iterator();
}
