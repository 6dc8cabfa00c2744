// Stand-in for the host application's read access to stored items, written from its callers.
package jira.client;

import com.almworks.items.api.DBReader;
import com.almworks.items.api.Database;

public class ItemReader {
  private final Database db;

  public ItemReader(Database db) {
    this.db = db;
  }

  public ItemValues forItem(long item) {
    return new ItemValues(db, item);
  }

  private DBReader reader;

  public static ItemReader of(DBReader reader) {
    ItemReader result = new ItemReader(null);
    result.reader = reader;
    return result;
  }

  public Item getItem(long item) {
    return new Item(reader, item);
  }
}
