// Stand-in for the maker's item database library (com.almworks.items.api): a task run with write access, written from its callers.
package com.almworks.items.api;

public interface WriteTransaction<T> {
  T transaction(DBWriter writer);
}
