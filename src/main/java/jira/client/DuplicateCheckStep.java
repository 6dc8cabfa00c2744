/*
 * Sync step that opens an issue session and lets subclasses fill it through prepare. It commits
 * and finishes the sync only when the session reports no conflicts. Otherwise it keeps the
 * conflicts and throws a cancellation exception to abort the database write, after which
 * getConflicts exposes them.
 */
package jira.client;

import com.almworks.items.api.DBOperationCancelledException;
import com.almworks.items.api.DBResult;

import java.util.Collection;

public class DuplicateCheckStep implements SyncStep {
  private final IssueWriter context;
  private final CustomFieldSync sink;
  /**
   * Stays null until apply meets conflicts.
   */
  private Collection conflicts = null;

  public DuplicateCheckStep(IssueWriter context, CustomFieldSync sink) {
    this.context = context;
    this.sink = sink;
    DebugLog.assertTrue(ContextHelper.getItemGroup(context) != null);
  }

  protected void prepare(IssueSession session) {
  }

  public CustomFieldSync getSink() {
    return sink;
  }

  public void apply(ItemSource source) {
    IssueSession session = IssueSyncHelper.openSession(context, source);
    prepare(session);
    Collection conflicts = session.getConflicts();
    if (conflicts.isEmpty()) {
      session.commit();
      IssueSyncHelper.finishSync(source, session, context, sink);
    } else {
      this.conflicts = conflicts;
      throw new DBOperationCancelledException();
    }
  }

  public void onFinished(DBResult result) {
  }

  public Collection getConflicts() {
    return conflicts;
  }
}
