package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The stored sync window of each connection, by connection item.
 */
public class RecordSet {
  /**
   * One window per connection; a second put for the same item replaces the first.
   */
  private final Map<Long, DateWindow> records = Collections15.hashMap();

  public void put(long connectionItem, DateWindow window) {
    records.put(connectionItem, window);
  }

  /**
   * The window of the connection, or null when it has none.
   */
  public DateWindow get(long connectionItem) {
    return records.get(connectionItem);
  }
}
