package jira.client;

import com.almworks.integers.IntArray;
import com.almworks.integers.IntList;
import com.almworks.items.api.DBOperationCancelledException;
import com.almworks.items.api.DBResult;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.almworks.util.Log;

/**
 * Stores downloaded issues of one download in the connection's database and keeps their ids and
 * the span of their update times.
 */
public class UpdateBatch {
  private final JiraFacade facade;
  private final SyncContext context;
  private final ErrorSink errors;
  private final IntArray ids = new IntArray();
  private Date oldest;
  private int oldestCount;
  private String oldestKey;
  private Date newest;
  private long commits;

  public UpdateBatch(JiraFacade facade, SyncContext context, ErrorSink errors) {
    this.facade = facade;
    this.context = context;
    this.errors = errors;
  }

  public JiraFacade getFacade() {
    return facade;
  }

  /**
   * Stores the issues in one transaction; deleted issues are marked removed by key.
   */
  public void apply(Collection issues) {
    // With nothing to store, no transaction is opened and no commit is counted.
    if (issues == null || issues.isEmpty())
      return;
    Transaction transaction = context.newTransaction();
    // One helper serves every issue of the call, so each issue's details are stored along with it.
    SyncHelper helper = new SyncHelper(facade, new ComponentContext());
    for (Iterator it = issues.iterator(); it.hasNext();) {
      IssueData issue = (IssueData) it.next();
      Item item = store(helper, transaction, issue, errors);
      // Deleted issues and those without an id add no id and no update time.
      if (item == null)
        continue;
      Integer id = item.getValue(IssueAttributes.ID);
      if (id != null)
        ids.add(id);
      track((Date) issue.getValue(IssueField.updated), (String) issue.getValue(IssueField.key));
    }
    // One commit for the whole collection, with no pending changes.
    commit(transaction, context, facade, null, errors);
    // Counted even when the commit reported problems, because commit returns instead of throwing.
    commits++;
  }

  /**
   * The stored issue item, or null for a deleted issue or one without id (reported to errors).
   */
  static Item store(Transaction transaction, IssueData issue, ErrorSink errors) {
    return store(null, transaction, issue, errors);
  }

  /**
   * Stores the whole issue through the issue rules and the custom-field sync (IssueSyncHelper); with
   * a helper, the details each issue loads from the server (watchers, work logs, transitions,
   * editable fields) are stored too.
   */
  static Item store(SyncHelper helper, Transaction transaction, IssueData issue, ErrorSink errors) {
    Integer id = (Integer) issue.getValue(IssueField.keyId);
    boolean deleted = Boolean.TRUE.equals(issue.getValue(IssueField.deleted));
    // A deleted issue goes on even without an id.
    if (id == null && !deleted) {
      if (errors != null)
        errors.report("Server does not provide ID for the issue " + issue.getValue(IssueField.key));
      return null;
    }
    IssueWriter writer = transaction instanceof IssueWriter ? (IssueWriter) transaction
      : new IssueWriter(transaction.getDatabase(), transaction.getConnectionItem(), null, SyncContext.getTimeZone(transaction));
    CustomFieldSync fields = SyncFieldBindings.create();
    // the session keeps a locally changed issue's values; what was received goes into its server version
    IssueSession session = IssueSyncHelper.openSession(writer, null);
    boolean stored = helper == null ? IssueSyncHelper.storeIssue(writer, issue, fields) != null
      : IssueSyncHelper.storeNewIssue(helper, issue, writer, fields);
    // Committed whether or not the issue was stored, and before the fields are bound.
    session.commit();
    // the fields whose values were stored are bound to their attributes, which the upload compares
    fields.bindFields(transaction);
    if (!stored)
      return null;
    Item item = transaction.find(IssueSchema.TYPE, IssueAttributes.ID, id);
    // written for the transaction through its writer
    if (item != null)
      transaction.changed(item.getId());
    return item;
  }

  private void track(Date updated, String key) {
    if (updated == null)
      return;
    if (newest == null || updated.after(newest))
      newest = updated;
    // oldestCount counts the issues at the oldest time, and oldestKey is the last of them stored.
    // For example, A at 10:00, B at 09:00 and C at 09:00 give oldest 09:00, count 2, key C.
    if (oldest == null || updated.before(oldest)) {
      oldest = updated;
      oldestCount = 1;
      oldestKey = key;
    } else if (updated.equals(oldest)) {
      oldestCount++;
      oldestKey = key;
    }
  }

  /**
   * Ends the write of the transaction: the problem items (dangling references) are repaired from the
   * server's metadata or kept as fakes (LocalDataSaver, ProblemChecker); a failed repair is
   * reported to the errors.
   */
  public static DBResult commit(Transaction transaction, SyncContext context, JiraFacade facade, PendingChanges pending,
    ErrorSink errors)
  {
    LocalDataSaver saver = new LocalDataSaver(facade, transaction, context, errors);
    saver.addIssues(ProblemHelper.collectChanges(transaction, null).getItems());
    try {
      // Problems are repaired before the write ends, so no dangling reference is left unhandled.
      return saver.save();
    } catch (ClientException e) {
      report(errors, e);
    } catch (DBOperationCancelledException e) {
      report(errors, e);
    }
    // A failed repair still yields a result for the transaction, so callers go on as after a
    // normal commit.
    return new DBResult(transaction);
  }

  private static void report(ErrorSink errors, Exception e) {
    Log.warn("problems left in local data", e);
    if (errors != null)
      errors.report(e.getMessage() != null ? e.getMessage() : "Problems left in local data");
  }

  public IntList getIds() {
    return ids;
  }

  /**
   * The span of update times of the stored issues; null when none had one.
   */
  public DateWindow getChanges() {
    if (oldest == null)
      return null;
    // newest is never null here: it is set together with oldest from the first update time.
    return new DateWindow(oldest.getTime(), oldestCount, oldestKey, newest.getTime());
  }

  /**
   * How many transactions this batch committed.
   */
  public long getLastCommit() {
    // This is a count of commits, not a time.
    return commits;
  }
}
