// Stand-in for the maker's utility library class com.almworks.integers.WritableLongList, written from its callers.
package com.almworks.integers;

/**
 * A list of longs that can be added to.
 */
public interface WritableLongList extends LongList {
  void add(long value);
}
