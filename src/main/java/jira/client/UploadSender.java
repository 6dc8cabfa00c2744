package jira.client;

import com.almworks.integers.LongList;
import com.almworks.items.api.DBReader;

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
    for (int i = 0; i < items.size(); i++) {
      long item = items.get(i);
      SyncState state = new Item(reader, item).getSyncState();
      if (state != SyncState.SYNC)
        changes.put(item, state);
    }
    UploadTransaction transaction = new UploadTransaction(reader, changes);
    PendingChanges pending = new PendingChanges(connection.getUploadEvents(), new ConnectionContext(connection));
    IssueChangeLog log = new IssueChangeLog(pending);
    log.loadChanges(new ItemReader(connection.getDatabase()));
    for (int i = 0; i < items.size() && running; i++) {
      SyncHelper session = new SyncHelper(connection.getFacade(), connection.getComponentContext());
      uploadItem(items.get(i), transaction, log, session);
    }
  }

  /**
   * Uploads the item and reports the outcome to the connection's upload events (one event at least).
   */
  private void uploadItem(long item, UploadTransaction transaction, IssueChangeLog log, SyncHelper session) {
    IssueContext2 context = planner.createContext(transaction.getBase().forItem(item), log);
    if (context == null) {
      log.submitTransaction(new IssueSyncEvent(item, null, System.currentTimeMillis(),
        log.getConnection().getConnectionId(), log.getConnection().getConnectionName(), "Not an issue", null,
        IssueEnvironmentCategory.ERROR));
      return;
    }
    try {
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
    SyncHelper[] parts = session.split(steps.size() + 1);
    for (int i = 0; i < steps.size(); i++) {
      UploadStep step = (UploadStep) steps.get(i);
      IssueData issue = context.getIssueKey() == null ? null : context.loadIssue(parts[i].part(0.1));
      if (!step.checkIssue(issue, context) || !step.perform(parts[i], context)) {
        DebugLog.log("Upload stopped at", step, item);
        context.addEvent(IssueEnvironmentCategory.ERROR, "Upload stopped", String.valueOf(step));
        return;
      }
    }
    new ChangeUploader(context, planner.getRules()).upload(parts[steps.size()]);
    Transaction writer = new Transaction(services.getConnection().getDatabase(),
      services.getConnection().getConnectionItem());
    for (int i = 0; i < steps.size(); i++)
      ((UploadStep) steps.get(i)).applyResult(context, writer.item(item));
    context.addEventSameText(IssueEnvironmentCategory.DEFAULT, "Uploaded");
  }

  public String toString() {
    return "UploadSender " + queue;
  }
}
