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

  private long commitIcn;

  /**
   * The result of a write, committed under the given ICN.
   */
  public DBResult(T value, long commitIcn) {
    this(value);
    this.commitIcn = commitIcn;
  }

  /**
   * The stand-in never fails a transaction.
   */
  public boolean isSuccessful() {
    return true;
  }

  /**
   * The ICN the write committed under; 0 for a read.
   */
  public long getCommitIcn() {
    return commitIcn;
  }

  public java.util.List<Throwable> getErrors() {
    return java.util.Collections.emptyList();
  }
}
