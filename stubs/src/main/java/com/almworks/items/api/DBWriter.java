// Stand-in for the maker's item database library (com.almworks.items.api): write access to the items, written from its callers.
package com.almworks.items.api;

public class DBWriter extends DBReader {
  private final long icn;

  DBWriter(Database database, long icn) {
    super(database);
    this.icn = icn;
  }

  /**
   * The ICN this write commits under.
   */
  public long getIcn() {
    return icn;
  }

  public <T> void setValue(long item, DBAttribute<T> attribute, T value) {
    getDatabase().setValue(item, attribute, value);
  }
}
