// Stand-in for the maker's item database library (com.almworks.items.api): a predicate over items, written from its callers.
package com.almworks.items.api;

public abstract class DP {
  public abstract boolean accept(long item, DBReader reader);

  /**
   * Both this and the other predicate.
   */
  public DP c(final DP other) {
    final DP self = this;
    return new DP() {
      public boolean accept(long item, DBReader reader) {
        return self.accept(item, reader) && other.accept(item, reader);
      }
    };
  }

  /**
   * Same as c(other).
   */
  public DP and(DP other) {
    return c(other);
  }
}
