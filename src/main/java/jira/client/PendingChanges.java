/*
 * Collects sync events for one session and tracks two sets of item ids: those changed and those
 * that received CONFLICT events. Removing an item drops it from both sets and withdraws its item
 * events from the session. A second, session-less form serves download batches: it records changed
 * ids and the date range of the issues written.
 */
package jira.client;

import com.almworks.integers.LongList;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

public class PendingChanges {
  private final EventSink session;
  private final ConnectionContext context;
  private final ItemIdSet changedIds = new ItemIdSet();
  private final ItemIdSet deletedIds = new ItemIdSet();

  public PendingChanges(EventSink session, ConnectionContext context) {
    this.session = session;
    this.context = context;
  }

  public JiraConnection getContext() {
    return context.getConnection();
  }

  public void record(SyncEvent event) {
    if (event == null) return;
    if (event instanceof ItemChangeEvent) {
      ItemChangeEvent e = (ItemChangeEvent) event;
      final long itemId = e.getItemId();
      changedIds.add(itemId);
      // Every change event marks its item as changed. Only CONFLICT-kind events also put the item
      // into the set returned by getDeletedIds.
      if (e.getKind() == ProblemKind.CONFLICT)
        deletedIds.add(itemId);
      // Item events add themselves to the session; any other event is added directly.
      e.addTo(this.session);
    } else {
      this.session.addEvents(event);
    }
  }

  public void recordError(AuthException e) {
    UploadErrorEvent event = new UploadErrorEvent(context.getConnection(), e);
    record(event);
  }

  public void remove(long itemId) {
    this.changedIds.removeItem(itemId);
    this.deletedIds.removeItem(itemId);
    List<SyncEvent> changes = this.session.getEvents();
    List<SyncEvent> filtered = Collections15.arrayList();
    // Matching events are gathered into a separate list during the loop and removed from the
    // session in one call afterwards.
    for (SyncEvent evt : changes) {
      ItemChangeEvent localChange = Util.castNullable(ItemChangeEvent.class, evt);
      if (localChange != null && itemId == localChange.getItemId())
        filtered.add(localChange);
    }
    this.session.removeEvents(filtered);
  }

  public boolean hasChange(long itemId) {
    return this.changedIds.contains(itemId);
  }

  public LongList getDeletedIds() {
    // Returns the live set, not a copy, so later records and removals show through.
    return this.deletedIds;
  }

  /**
   * The date range of the issues a download batch has written.
   */
  private final IssueDateRange range = new IssueDateRange();

  /**
   * Pending changes of a download batch, without a session.
   */
  public PendingChanges() {
    // Session and context are null in this form, so it is for the id queries and the batch methods
    // below: update, updateAll, markComplete and toRange.
    this(null, null);
  }

  /**
   * Records that the write with the ICN changed the item.
   */
  public void update(long itemId, long icn) {
    // The ICN is not stored; only the item id is recorded as changed.
    changedIds.add(itemId);
  }

  public void markComplete() {
    range.markComplete();
  }

  public void updateAll(List changed) {
    range.updateAll(changed);
  }

  public DateWindow toRange() {
    return range.toRange();
  }
}
