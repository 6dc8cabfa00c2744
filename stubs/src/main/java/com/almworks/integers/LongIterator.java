// Stand-in for the maker's utility library class com.almworks.integers.LongIterator, written from its callers.
package com.almworks.integers;

import java.util.Iterator;

/**
 * Iterates longs without boxing: next() moves to the next element and returns this iterator, whose
 * value() is then that element.
 */
public interface LongIterator extends Iterator<LongIterator> {
  long value();
}
