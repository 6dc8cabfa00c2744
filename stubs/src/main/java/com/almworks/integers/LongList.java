// Stand-in for the maker's utility library class com.almworks.integers.LongList, written from its callers.
package com.almworks.integers;

import java.util.NoSuchElementException;

/**
 * A read-only list of longs; iterating it gives a LongIterator per element.
 */
public interface LongList extends Iterable<LongIterator> {
  LongList EMPTY = new LongList() {
    public int size() {
      return 0;
    }

    public long get(int index) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
    }

    public boolean isEmpty() {
      return true;
    }

    public boolean contains(long value) {
      return false;
    }

    public LongIterator iterator() {
      return new LongIterator() {
        public boolean hasNext() {
          return false;
        }

        public LongIterator next() {
          throw new NoSuchElementException();
        }

        public long value() {
          throw new NoSuchElementException();
        }
      };
    }

    public String toString() {
      return "[]";
    }
  };

  int size();

  long get(int index);

  boolean isEmpty();

  boolean contains(long value);

  LongIterator iterator();
}
