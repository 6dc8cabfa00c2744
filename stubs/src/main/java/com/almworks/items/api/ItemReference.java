// Stand-in for the maker's item database library (com.almworks.items.api): a reference that finds one item.
package com.almworks.items.api;

public interface ItemReference {
  /**
   * The item referred to, or 0 when there is none.
   */
  long findItem(DBReader reader);
}
