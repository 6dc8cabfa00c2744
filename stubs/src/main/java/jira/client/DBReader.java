// Stand-in for the host application's item reader that editor models get: items read through the database reader, written from its callers.
package jira.client;

import com.almworks.integers.LongList;

import java.util.List;

import org.almworks.util.Collections15;

public class DBReader {
  private final com.almworks.items.api.DBReader reader;

  public DBReader(com.almworks.items.api.DBReader reader) {
    this.reader = reader;
  }

  public Item getItem(long item) {
    return new Item(reader, item);
  }

  public List getItems(LongList items) {
    List result = Collections15.arrayList();
    for (int i = 0; i < items.size(); i++)
      result.add(getItem(items.get(i)));
    return result;
  }

  /**
   * The database reader, to query items.
   */
  public com.almworks.items.api.DBReader getDatabase() {
    return reader;
  }
}
