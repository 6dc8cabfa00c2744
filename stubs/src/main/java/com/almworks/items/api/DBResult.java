// Stand-in for the maker's item database library (com.almworks.items.api): the result of a transaction, written from its callers.
package com.almworks.items.api;

/**
 * The stand-in database runs transactions at once, so a result is always complete.
 */
public class DBResult<T> {
  private final T value;

  public DBResult(T value) {
    this.value = value;
  }

  /**
   * The result of the transaction; the stand-in has always completed it.
   */
  public T waitForCompletion() {
    return value;
  }

  public T getResult() {
    return value;
  }
}
