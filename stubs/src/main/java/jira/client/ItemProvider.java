// Stand-in for the host application's item provider of a connection: the queries over its database, written from its callers.
package jira.client;

import com.almworks.items.api.Database;

public class ItemProvider {
  private final Database database;

  public ItemProvider(Database database) {
    this.database = database;
  }

  /**
   * A query of all items, to narrow down.
   */
  public ItemQuery getItemQueries() {
    return ItemQuery.all(database);
  }
}
