/*
 * Groups item ids by the connection they belong to, then hands each group to that connection's
 * holder. addItem and addReferences both end in add, which builds a map from connection id to a
 * set of item ids. applyTo then walks that map and gives each set to the store's holder for that
 * connection, skipping connections the store has no holder for.
 */
package jira.client;

import com.almworks.integers.LongList;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.util.SyncAttributes;

public class ConnectionIndex {
  private final LongMap connectionIndex = LongMap.create();

  public void addReferences(Item item, DBAttribute ... indexKeys) {
    for (DBAttribute key : indexKeys) {
      // Keys whose value is absent or not positive are skipped, so only real referenced item ids
      // are looked up.
      Long keyValue = (Long) item.get(key);
      if (keyValue == null || keyValue <= 0)
        continue;
      Item keyItem = item.getItem(keyValue);
      Long connectionId = (Long) keyItem.get(SyncAttributes.CONNECTION);
      if (connectionId == null || connectionId <= 0)
        continue;
      // With more than one key, referenced items in deleted state are left out; with a single key
      // they are still indexed.
      if (indexKeys.length > 1 && keyItem.getState().isDeleted())
        continue;
      add(keyValue, connectionId);
    }
  }

  public void addItem(Item item) {
    long connectionId = (Long) item.get(SyncAttributes.CONNECTION, 0L);
    if (connectionId <= 0)
      return;
    add(item.getId(), connectionId);
  }

  private void add(long itemId, long connectionId) {
    LongSet set = (LongSet) connectionIndex.get(connectionId);
    if (set == null) {
      set = new LongSet();
      connectionIndex.put(connectionId, set);
    }
    set.add(itemId);
  }

  public void applyTo(IssueAccessor accessor) {
    IssueStore store = accessor.getStore();
    for (long connectionId : connectionIndex.keys()) {
      IssueHolder holder = store.getHolder(connectionId);
      if (holder == null) {
        continue;
      }
      holder.setItems((LongList) connectionIndex.get(connectionId));
    }

  }
}
