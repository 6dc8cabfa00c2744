package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBReader;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * An upload step that sends the issue's local child items (new or edited comments, local attachments)
 * one by one; a failure stops the step with an event, the sent ones stay sent and their new items go,
 * as the server's copies come with the issue's next download (an edited one is the server's item: it
 * loses its local state).
 */
abstract class LocalItemsStep implements UploadStep {
  protected final DBReader reader;
  private final LongArray items;
  private final String kind;
  /**
   * Items sent so far, in order; applyResult acts on these alone.
   */
  private final List<Long> uploaded = Collections15.arrayList();

  LocalItemsStep(DBReader reader, LongArray items, String kind) {
    this.reader = reader;
    this.items = items;
    this.kind = kind;
  }

  /**
   * Sends one item; throws when the server refuses it.
   */
  protected abstract void send(SyncHelper sync, IssueContext2 context, long item);

  /**
   * The item as the failure event names it.
   */
  protected abstract String describe(long item);

  /**
   * No precondition on the issue: the step runs for every issue.
   */
  public boolean checkIssue(IssueData issue, IssueContext2 context) {
    return true;
  }

  public boolean perform(SyncHelper sync, IssueContext2 context) {
    sync.setActivity("Upload " + kind);
    // Stops at the first failure: later items stay unsent and local, while earlier ones stay
    // recorded as sent.
    for (int i = 0; i < items.size(); i++) {
      long item = items.get(i);
      try {
        send(sync, context, item);
      } catch (RuntimeException e) {
        DebugLog.warn(kind + " upload failed", item, e);
        context.addEvent(IssueEnvironmentCategory.ERROR, "Cannot upload " + describe(item), String.valueOf(e));
        return false;
      }
      // Recorded only after send returned without throwing.
      uploaded.add(item);
    }
    return true;
  }

  public void applyResult(IssueContext2 context, ItemRef item) {
    Transaction transaction = ((Item) item).getTransaction();
    // An edited item loses its local state and stays; a new one is removed, as the download brings
    // the server's copy.
    for (Long sent : uploaded)
      if (transaction.item(sent).getSyncState() == SyncState.EDITED)
        transaction.item(sent).setValue(SyncState.ATTRIBUTE, null);
      else
        transaction.item(sent).setValue(Transaction.REMOVED, Boolean.TRUE);
  }

  public String toString() {
    return "upload of " + items.size() + " " + kind;
  }
}
