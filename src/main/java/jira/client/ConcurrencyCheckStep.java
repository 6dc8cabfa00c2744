/*
 * Upload step that reloads the issue from the server and refuses the upload in two cases. If the
 * issue was deleted there, it records a DELETED event. If any flagged action is no longer
 * available on the reloaded issue, it records a CONFLICT event.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;

final class ConcurrencyCheckStep implements UploadStep {
  @Override
  public boolean checkIssue(IssueData issue, IssueContext2 issueContext) {
    return issue != null;
  }

  @Override
  public boolean perform(SyncHelper sync, IssueContext2 context) {
    sync.setActivity("Check for concurrent change");
    // Reloads only the flagged fields. A null result makes the step fail without adding an event
    // of its own.
    IssueData issue = context.loadIssueForFields(sync, null, true, context.getFlaggedNonNull());
    if (issue == null)
      return false;
    Object deleted = issue.getValue(IssueField.deleted);
    if (Boolean.TRUE.equals(deleted)) {
      context.addEvent(ProblemKind.DELETED, "The issue is deleted on server",
        "Upload not possible due to the issue is deleted on server. Please discard your changes.");
      return false;
    }
    List problems = Collections15.arrayList();
    // only the actions that this upload sends (enabled) are checked against the server
    Iterable actions = context.getFlaggedNonNull();
    for (Iterator it = actions.iterator(); it.hasNext();) {
      UploadAction action = (UploadAction) it.next();
      if (!action.isAvailable(issue, context)) {
        // Every unavailable action is logged before the decision, so the debug log lists all
        // conflicts, not only the first.
        problems.add(action);
        DebugLog.log("Changed on server", action);
      }
    }
    if (problems.isEmpty())
      return true;
    context.addEventSameText(ProblemKind.CONFLICT, "The issue is concurrently modified on server. Upload is not possible");
    return false;
  }

  @Override
  public void applyResult(IssueContext2 context, ItemRef item) {
    // nothing
  }
}
