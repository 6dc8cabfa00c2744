// Stand-in for the maker's item database library (com.almworks.items.api): thrown to cancel a running transaction, written from its callers.
package com.almworks.items.api;

public class DBOperationCancelledException extends RuntimeException {
  public DBOperationCancelledException() {
  }
}
