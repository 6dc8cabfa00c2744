// Stand-in for the host application's item database of a connection: it opens write transactions on the connection's items.
package jira.client;

import com.almworks.items.api.Database;

public class ItemDatabase {
  private final Database database;
  private final long connectionItem;

  public ItemDatabase(Database database, long connectionItem) {
    this.database = database;
    this.connectionItem = connectionItem;
  }

  public IssueWriter createWriter() {
    return new IssueWriter(database, connectionItem, null, null);
  }
}
