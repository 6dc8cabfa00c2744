/*
 * Keeps one connection's bookkeeping for a sync. loadChanges reads the last created time, the last
 * issue key and the extra item ids from the connection item. Loading of new issues goes through
 * the ChangedIssuesLoader. Events, errors and removals are forwarded to the PendingChanges store.
 * The item times passed to markChanged are sorted into new and changed sets for visitChanges.
 * loadChanges should run before syncChanges is called with a null date, since that call falls back
 * to the stored last created time.
 */
package jira.client;

import com.almworks.integers.LongIterator;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.almworks.util.Collections15;

public class IssueChangeLog {
  private final PendingChanges store;
  private final ChangedIssuesLoader loader;
  /**
   * Both sets hold the item time values given to markChanged; markChanged keeps any time out of
   * both sets at once.
   */
  private final LongSet newIds = new LongSet();
  private final LongSet changedIds = new LongSet();
  private Date lastCreated;
  private String lastKey;

  public IssueChangeLog(PendingChanges store) {
    this.store = store;
    loader = new ChangedIssuesLoader(store.getContext());
  }

  public void loadChanges(ItemReader dbItems) {
    ItemValues log = dbItems.forItem(store.getContext().getConnectionItem());
    long timestamp = ConnectionSyncState.load(log).getLastCreatedTime();
    // 86400000 ms is one day
    if (timestamp < 86400000L) {
      DebugLog.warning("Missing last created time - step back by one day");
      timestamp = System.currentTimeMillis() - 86400000L;
    }
    lastKey = SyncMarkers.getLastIssueKey(log);
    lastCreated = new Date(timestamp);
    Set<Long> extra = (Set<Long>) log.getValue(ConnectionKeys.EXTRA_ITEMS);
    if (extra != null) {
      HashSet<Integer> extraIds = Collections15.hashSet();
      for (Long key : extra) {
        // Extra entries are database item ids; each is mapped to its issue id, and items without
        // one are skipped.
        Integer id = (Integer) dbItems.forItem(key).getValue(IssueSchema.ID);
        if (id != null)
          extraIds.add(id);
      }
      // The loader's extra keys change only when the connection item has extra entries.
      loader.setExtraKeys(extraIds);
    }

  }

  public void submitTransaction(SyncEvent event) {
    store.record(event);
  }

  public void reportError(AuthException ae) {
    store.recordError(ae);
  }

  public JiraConnection getConnection() {
    return store.getContext();
  }

  public void removeIssue(long time) {
    store.remove(time);
  }

  public boolean isRemoved(long time) {
    return store.hasChange(time);
  }

  public String getLastKey() {
    return lastKey;
  }

  public byte[] getTimeBytes() {
    byte[] data = new byte[8];
    // Encodes the last created time in milliseconds as a long in an 8-byte array at offset 0.
    ByteArrays.writeLong(lastCreated.getTime(), data, 0);
    return data;
  }

  public Date getLastCreated() {
    return lastCreated;
  }

  public void setSyncDate(Date date) {
    loader.setDateBound(date);
  }

  public Collection syncChanges(SyncHelper syncHelper, Date lastCreated) {
    try {
      // A null argument falls back to the time read by loadChanges.
      Date date = lastCreated == null ? this.lastCreated : lastCreated;
      loader.load(syncHelper, date);
      return loader.getPendingIssues();
    } catch (AuthException e) {
      store.recordError(e);
      return Collections.emptyList();
    } finally {
      syncHelper.done();
    }
  }

  public void recordRevision(IssueData data, long itemId) {
    Integer issueId = (Integer) data.getValue(IssueField.keyId);
    if (issueId == null) {
      DebugLog.error("Missing issue id", data, itemId);
      return;
    }
    // Binding the id removes the issue from the loader's pending list and keeps it out of later
    // loads.
    loader.bindItem(issueId, itemId);
  }

  public Collection getPendingIssues() {
    return loader.getPendingIssues();
  }

  public void markChanged(long time, boolean isNew) {
    // The first classification wins. markChanged(t, true) then markChanged(t, false) leaves t new,
    // while changed then new trips the assertion and t stays changed.
    if (newIds.contains(time)) {
      return;
    }
    if (changedIds.contains(time)) {
      DebugLog.assertTrue(!isNew, "Already known as changed. Cannot be new.", time);
      return;
    }
    (isNew ? newIds : changedIds).add(time);
  }

  public void visitChanges(ChangeVisitor visitor) {
    // New times are visited before changed ones, and each time once.
    for (LongIterator i = newIds.iterator(); i.hasNext();) {
      long key = i.next().value();
      visitor.visit(key, ChangeType.NEW);
    }
    for (LongIterator i = changedIds.iterator(); i.hasNext();) {
      long key = i.next().value();
      visitor.visit(key, ChangeType.CHANGED);
    }
  }
}
