package jira.client;

import com.almworks.integers.IntArray;
import com.almworks.integers.IntList;
import com.almworks.items.api.DBResult;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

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
    if (issues == null || issues.isEmpty())
      return;
    Transaction transaction = context.newTransaction();
    for (Iterator it = issues.iterator(); it.hasNext();) {
      IssueData issue = (IssueData) it.next();
      Item item = store(transaction, issue, errors);
      if (item == null)
        continue;
      Integer id = item.getValue(IssueAttributes.ID);
      if (id != null)
        ids.add(id);
      track((Date) issue.getValue(IssueField.updated), (String) issue.getValue(IssueField.key));
    }
    commit(transaction, context, facade, null, errors);
    commits++;
  }

  /**
   * The stored issue item, or null for a deleted issue or one without id (reported to errors).
   */
  static Item store(Transaction transaction, IssueData issue, ErrorSink errors) {
    String key = (String) issue.getValue(IssueField.key);
    if (Boolean.TRUE.equals(issue.getValue(IssueField.deleted))) {
      Item deleted = key == null ? null : transaction.find(IssueSchema.TYPE, IssueAttributes.KEY, key);
      if (deleted != null)
        deleted.setValue(Transaction.REMOVED, Boolean.TRUE);
      return null;
    }
    Integer id = (Integer) issue.getValue(IssueField.keyId);
    if (id == null) {
      if (errors != null)
        errors.report("Server does not provide ID for the issue " + key);
      return null;
    }
    Item item = transaction.getOrCreate(IssueSchema.TYPE, IssueAttributes.ID, id);
    item.setValue(IssueAttributes.KEY, key);
    item.setValue(IssueAttributes.SUMMARY, issue.getValue(IssueField.summary));
    item.setValue(IssueAttributes.UPDATED, issue.getValue(IssueField.updated));
    return item;
  }

  private void track(Date updated, String key) {
    if (updated == null)
      return;
    if (newest == null || updated.after(newest))
      newest = updated;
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
   * Ends the write of the transaction; the stand-in transaction has written through already, so
   * this only reports the result.
   */
  public static DBResult commit(Transaction transaction, SyncContext context, JiraFacade facade, PendingChanges pending,
    ErrorSink errors)
  {
    return new DBResult(transaction);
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
    return new DateWindow(oldest.getTime(), oldestCount, oldestKey, newest.getTime());
  }

  /**
   * How many transactions this batch committed.
   */
  public long getLastCommit() {
    return commits;
  }
}
