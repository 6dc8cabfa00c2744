/*
 * Writes a batch of downloaded issues into the local database and tracks what got committed.
 * process prepares the issues in the shared context and writes each one into the context's
 * transaction, collecting issue ids as it goes. It then calls commit. commit writes the
 * transaction through a collector that records every item event in the pending changes, then waits
 * for the write. Any issues the collector flags as suspicious are handed to a DeferredIssueLoader,
 * and its save result replaces the write result. A successful commit with a positive number
 * becomes lastCommit.
 */
package jira.client;

import com.almworks.integers.IntArray;
import com.almworks.integers.IntList;
import com.almworks.items.api.DBResult;

import java.util.Collection;

public class IssueBatch {
  private final ConnectionContext context;
  private final PendingChanges pendingChanges = new PendingChanges();
  private long lastCommit = 0L;
  private final JiraConnection connector;
  /**
   * Gathers ids across every process call on this instance. Items without an ID value are not
   * added.
   */
  private final IntArray ids = new IntArray();
  private final ItemLookup lookup;

  public IssueBatch(JiraConnection connector, ConnectionContext context, ItemLookup lookup) {
    this.context = context;
    this.connector = connector;
    this.lookup = lookup;
  }

  public void process(Collection<IssueData> issues) {
    if (issues.isEmpty())
      return;
    context.prepareIssues(issues);
    Transaction tr = context.getTransaction();
    for (IssueData issue : issues) {
      try {
        processIssue(tr, issue);
      } catch (IssueDataException  e) {
        DebugLog.error(new Object[]{e});
        // A failing issue is logged and the rest of the batch is still written and committed.
        pendingChanges.markComplete();
      }
    }
    DBResult res = commit(tr, context, connector, pendingChanges, lookup);
    // A failed result counts as 0. In that case lastCommit keeps its value and only the errors are
    // logged.
    long commitIcn = res.isSuccessful() ? res.getCommitIcn() : 0L;
    if (commitIcn > 0L) {
      // Commit numbers are expected to grow from call to call. For example, after 40 a new commit
      // of 35 trips this assertion but is still stored.
      DebugLog.assertTrue(lastCommit < commitIcn, new Object[]{lastCommit, commitIcn});
      lastCommit = commitIcn;
      pendingChanges.updateAll(tr.getChanged(Issue.DB_TYPE));
    } else
      DebugLog.error(new Object[]{"DB update failed", res.getErrors()});
  }

  /**
   * Writes the transaction and then saves the issues that the write reported back.
   */
  public static DBResult commit(Transaction tr, ConnectionContext context, JiraConnection connector,
    PendingChanges pendingChanges, ItemLookup lookup)
  {
    UpdateCollector updateCollector = new PendingChangesCollector(tr, pendingChanges, lookup);
    DBResult res = context.getDatabase().write(updateCollector);
    // Blocks until the write ends so that the collector's list of suspicious issues is read only
    // after the write has finished.
    res.waitForCompletion();

    Collection<IssueData> suspicious = updateCollector.getSuspiciousIssues();
    if (suspicious != null) {
      DeferredIssueLoader ph = new DeferredIssueLoader(connector, tr, context, lookup);
      ph.addIssues(suspicious);
      res = ph.save();
    }
    return res;
  }

  private void processIssue(Transaction tr, IssueData issueData) {
    final Item issueItem = IssueWriter.writeIssue(tr, issueData, lookup);
    if (issueItem == null)
      return;
    Integer id = (Integer) issueItem.getValue(Issue.ID);
    if (id != null)
      ids.add(id);
  }

  public IntList getIds() {
    return ids;
  }

  public synchronized DateWindow getPendingRange() {
    return pendingChanges.toRange();
  }

  public long getLastCommit() {
    return lastCommit;
  }

  public JiraConnection getConnector() {
    return connector;
  }
}
