// Stand-in for the host application's item views: the item holders, one per connection item.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

public class IssueStore {
  private final Map<Long, IssueHolder> holders = Collections15.hashMap();

  public synchronized void addHolder(long connectionItem, IssueHolder holder) {
    holders.put(connectionItem, holder);
  }

  /**
   * The holder of the connection, or null when the store has none.
   */
  public synchronized IssueHolder getHolder(long connectionItem) {
    return holders.get(connectionItem);
  }

  public synchronized HolderList getHolders() {
    return new HolderList(holders.values());
  }
}
