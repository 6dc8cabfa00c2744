package jira.client;

import com.almworks.integers.LongList;
import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Uploads the batches of the upload queue for one connection. Each item is planned by the
 * UploadPlanner; its queued steps are checked against the server issue and performed in order (a
 * failing one stops the item), then the upload methods send the enabled actions (ChangeUploader),
 * and the steps write their results to the item.
 */
class UploadSender {
  private final UploadServices services;
  private final UploadQueue queue;
  private final UploadPlanner planner;
  /**
   * Volatile, so a dispose on another thread stops the upload loop at the next item.
   */
  private volatile boolean running;

  UploadSender(UploadServices services, UploadQueue queue) {
    this.services = services;
    this.queue = queue;
    this.planner = new UploadPlanner(services);
  }

  void start() {
    running = true;
  }

  void dispose() {
    running = false;
  }

  void upload(LongList items) {
    JiraConnection connection = services.getConnection();
    DBReader reader = connection.getDatabase().reader();
    Map<Long, Object> changes = Collections15.hashMap();
    Transaction local = new Transaction(connection.getDatabase(), connection.getConnectionItem());
    for (int i = 0; i < items.size(); i++) {
      long item = items.get(i);
      SyncState state = new Item(reader, item).getSyncState();
      // Issues that are in sync are not listed as changes, but their local child items still are.
      if (state != SyncState.SYNC)
        changes.put(item, state);
      // the issue's local child items (work logs) are changes of the upload too
      for (Item child : localChildren(local, item))
        if (!child.isRemoved())
          changes.put(child.getId(), child.getSyncState());
    }
    // All changes are collected before any item is sent, so every item is planned against the
    // state at the start of the call.
    UploadTransaction transaction = new UploadTransaction(reader, changes);
    PendingChanges pending = new PendingChanges(connection.getUploadEvents(), new ConnectionContext(connection));
    IssueChangeLog log = new IssueChangeLog(pending);
    log.loadChanges(new ItemReader(connection.getDatabase()));
    // Checked before each item: after a dispose, or before start, the remaining items are not
    // sent.
    for (int i = 0; i < items.size() && running; i++) {
      SyncHelper session = new SyncHelper(connection.getFacade(), connection.getComponentContext());
      uploadItem(items.get(i), transaction, log, session);
      // Written for every item that was reached, whatever its outcome, whenever the transaction
      // kept a record for it.
      byte[] record = transaction.getRecord(items.get(i));
      if (record != null)
        connection.getDatabase().setValue(items.get(i), SubmitDates.SUBMIT_TIME, record);
    }
  }

  /**
   * Uploads the item and reports the outcome to the connection's upload events (one event at least).
   */
  private void uploadItem(long item, UploadTransaction transaction, IssueChangeLog log, SyncHelper session) {
    IssueContext2 context = planner.createContext(transaction.getBase().forItem(item), log);
    // Not an issue: this single error event is the whole outcome.
    if (context == null) {
      log.submitTransaction(new IssueSyncEvent(item, null, System.currentTimeMillis(),
        log.getConnection().getConnectionId(), log.getConnection().getConnectionName(), "Not an issue", null,
        IssueEnvironmentCategory.ERROR));
      return;
    }
    // Items in conflict are never sent; the user must merge them first.
    if (transaction.getBase().forItem(item).getSyncState() == SyncState.CONFLICT) {
      context.addEventSameText(ProblemKind.CONFLICT, "The issue is in conflict: merge it before the upload");
      context.addEventSameText(IssueEnvironmentCategory.ERROR, "Upload stopped");
      return;
    }
    try {
      // False means the planner found no change to send.
      if (!planner.upload(context, transaction)) {
        context.addEventSameText(IssueEnvironmentCategory.DEFAULT, "Nothing to upload");
        return;
      }
      uploadSteps(item, context, session);
    } catch (AuthException e) {
      context.addError(e);
      context.addEventSameText(IssueEnvironmentCategory.ERROR, "Upload failed");
    }
  }

  private void uploadSteps(long item, IssueContext2 context, SyncHelper session) {
    List steps = context.getPendingChanges();
    // One progress part per step, and one more for the ChangeUploader.
    SyncHelper[] parts = session.split(steps.size() + 1);
    for (int i = 0; i < steps.size(); i++) {
      UploadStep step = (UploadStep) steps.get(i);
      // loaded with the fields the flagged actions check (the watchers come from the issue's pages)
      IssueData issue = context.getIssueKey() == null ? null
        : context.loadIssueForFields(parts[i].part(0.1), null, false, context.getFlaggedNonNull());
      // The check runs before perform, and a failing check skips perform. The first failing step
      // ends the item, and later steps are not tried.
      if (!step.checkIssue(issue, context) || !step.perform(parts[i], context)) {
        DebugLog.log("Upload stopped at", step, item);
        // Only a failed concurrency check on an existing issue that is not deleted puts the item
        // in conflict.
        if (step instanceof ConcurrencyCheckStep && issue != null && !Boolean.TRUE.equals(issue.getValue(IssueField.deleted)))
          keepConflict(item, issue);
        context.addEvent(IssueEnvironmentCategory.ERROR, "Upload stopped", String.valueOf(step));
        return;
      }
    }
    new ChangeUploader(context, planner.getRules()).upload(parts[steps.size()]);
    Transaction writer = new Transaction(services.getConnection().getDatabase(),
      services.getConnection().getConnectionItem());
    // Results are written only after every step and the uploader have succeeded, in step order.
    for (int i = 0; i < steps.size(); i++)
      ((UploadStep) steps.get(i)).applyResult(context, writer.item(item));
    writeBack(item, context);
    context.addEventSameText(IssueEnvironmentCategory.DEFAULT, "Uploaded");
  }

  /**
   * After an upload the local item is the server's issue: it takes the issue's id and key, loses its
   * local change (state, kept server version, its new child items) and stores the issue as loaded
   * again by key.
   */
  private void writeBack(long item, IssueContext2 context) {
    JiraConnection connection = services.getConnection();
    Transaction writer = new Transaction(connection.getDatabase(), connection.getConnectionItem());
    Item local = writer.item(item);
    String key = context.getIssueKey();
    if (key != null) {
      // Id and key are written only when the server key is known.
      local.setValue(IssueAttributes.ID, Integer.valueOf(context.getIssueId()));
      local.setValue(IssueAttributes.KEY, key);
    }
    Long server = local.getValue(ItemSnapshot.SERVER_VERSION);
    // The kept server version is marked removed, because the reload below brings the current one.
    if (server != null)
      writer.getDatabase().setValue(server, Transaction.REMOVED, Boolean.TRUE);
    local.setValue(ItemSnapshot.SERVER_VERSION, null);
    local.setValue(ItemSnapshot.STEPS, null);
    local.setValue(SyncState.ATTRIBUTE, null);
    local.setValue(ItemState.ATTRIBUTE, null);
    for (Item child : localChildren(writer, item))
      child.setValue(Transaction.REMOVED, Boolean.TRUE);
    // Without a key there is nothing to reload, and the item keeps only its cleared state.
    if (key == null)
      return;
    UpdateBatch batch = new UpdateBatch(connection.getFacade(), connection.getServer(), connection.getErrorSink());
    batch.apply(IssueFetcher.fetch(connection.getFacade(), Collections15.arrayList(key), false,
      new ProgressListener("UL", "Reloading " + key), connection.getComponentContext()));
  }

  /**
   * The local items (comments, attachments, links...) that refer to the issue and were not received
   * from the server: the issue's reload brings the server's copies of those uploaded.
   */
  private static List<Item> localChildren(Transaction writer, final long issue) {
    DBReader reader = writer.getDatabase().reader();
    LongArray found = reader.query(new DP() {
      public boolean accept(long candidate, DBReader r) {
        // Only items with a sync state count, and never the issue itself. Any attribute value
        // equal to the issue's id counts as a reference.
        if (candidate == issue || r.getValue(candidate, SyncState.ATTRIBUTE) == null)
          return false;
        for (Object value : r.getValues(candidate).values())
          if (Long.valueOf(issue).equals(value))
            return true;
        return false;
      }
    }).copyItemsSorted();
    List<Item> result = Collections15.arrayList();
    for (int i = 0; i < found.size(); i++)
      result.add(writer.item(found.get(i)));
    return result;
  }

  /**
   * The server changed what the upload sends: the item is left in conflict, with the server's
   * current issue as its kept server version and its local values as they are.
   */
  private void keepConflict(long item, IssueData issue) {
    JiraConnection connection = services.getConnection();
    com.almworks.items.api.Database db = connection.getDatabase();
    Long server = db.getValue(item, ItemSnapshot.SERVER_VERSION);
    // a copy of the version the local change started from, the base unless the sync finds one
    long base = db.createItem();
    if (server != null)
      for (Map.Entry<DBAttribute, Object> e : db.reader().getValues(server).entrySet())
        db.setValue(base, e.getKey(), e.getValue());
    // the sync keeps the local values and puts the received ones into the server version (IssueSession)
    UpdateBatch.store(new Transaction(db, connection.getConnectionItem()), issue, connection.getErrorSink());
    Long received = db.getValue(item, ItemSnapshot.SERVER_VERSION);
    // Set only when the store did not itself leave the item in conflict; otherwise the sync's own
    // base is kept.
    if (server != null && received != null && db.getValue(item, SyncState.ATTRIBUTE) != SyncState.CONFLICT)
      db.setValue(received, ItemSnapshot.SERVER_VERSION, base);
    // The item ends in conflict in every case.
    db.setValue(item, SyncState.ATTRIBUTE, SyncState.CONFLICT);
  }

  public String toString() {
    return "UploadSender " + queue;
  }
}
