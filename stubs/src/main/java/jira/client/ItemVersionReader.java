// Stand-in for the host application's reader of item versions for an editor, written from its callers.
package jira.client;

import com.almworks.items.api.DBReader;

public class ItemVersionReader {
  private final DBReader reader;

  public ItemVersionReader(DBReader reader) {
    this.reader = reader;
  }

  public DBReader getReader() {
    return reader;
  }

  public Item getItem(long item) {
    return new Item(reader, item);
  }
}
