// Stand-in for the maker's utility library class com.almworks.integers.IntIterator, written from its callers.
package com.almworks.integers;

import java.util.Iterator;

/**
 * Iterates ints without boxing: next() moves to the next element and returns this iterator, whose
 * value() is then that element.
 */
public interface IntIterator extends Iterator<IntIterator> {
  int value();
}
