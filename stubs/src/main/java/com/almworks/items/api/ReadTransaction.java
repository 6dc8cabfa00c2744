// Stand-in for the maker's item database library (com.almworks.items.api): a read transaction, written from its callers.
package com.almworks.items.api;

public interface ReadTransaction<T> {
  T transaction(DBReader reader);
}
