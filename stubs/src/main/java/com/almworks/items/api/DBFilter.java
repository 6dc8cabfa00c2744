// Stand-in for the maker's item database library (com.almworks.items.api): a predicate bound to its database, written from its callers.
package com.almworks.items.api;

public class DBFilter {
  private final Database database;
  private final DP predicate;

  public DBFilter(Database database, DP predicate) {
    this.database = database;
    this.predicate = predicate;
  }

  public Database getDatabase() {
    return database;
  }

  public DBQuery query(DBReader reader) {
    return reader.query(predicate);
  }
}
