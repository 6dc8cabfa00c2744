/*
 * Finds the server id of a locally created worklog, either by matching an existing server worklog
 * or by creating one through the matcher. performStep can first search the issue's loaded
 * worklogs, while canApply checks a server list it is given. When either method finds an id, it
 * claims that id in USED_IDS and marks the worklog resolved. Once the id is set, both methods
 * return early, and getPosition exposes it.
 */
package jira.client;

import java.util.List;

class WorklogIdResolver extends WorklogResolver {
  private final WorklogMatcher matcher;
  private final boolean fromList;
  /**
   * Stays null until a match or a creation yields an id, and getPosition returns it as is.
   */
  private Integer worklogId = null;

  WorklogIdResolver(long concreteId, boolean getByIdSupported, WorklogMatcher matcher, boolean fromList) {
    super(concreteId, getByIdSupported);
    this.matcher = matcher;
    this.fromList = fromList;
  }

  @Override
  protected void performStep(IssueContext2 issueContext, SyncHelper syncHelper, Long lastSyncStamp, AuthException authException) {
    if (worklogId != null)
      return;
    if (fromList) {
      // try to get own worklog from the list first
      List<ItemRef> list = WorklogQuery.loadWorklogs(syncHelper.subTask(0.1), issueContext);
      ItemRef matched = matcher.findMatch(issueContext, list);
      if (matched != null) {
        worklogId = matched.getValue(WorklogFields.ID);
        if (worklogId != null) {
          USED_IDS.markUsed(issueContext, worklogId);
          markResolved(issueContext.getClock());
          return;
        }
        // A match that has no id falls through to creating a new worklog.
        DebugLog.log("Missing worklog ID", matched);
      }
    }
    Integer newWorklogId = matcher.createWorklog(syncHelper, issueContext.requireIssueKey(), lastSyncStamp, splitEstimate, authException);
    // A null result leaves worklogId unset, so the next call tries to create again.
    if (newWorklogId != null) {
      worklogId = newWorklogId;
    }
  }

  @Override
  protected boolean canApply(IssueContext2 issueContext, List worklogsFromServer) {
    if (worklogId != null)
      return true;
    ItemRef matched = matcher.findMatch(issueContext, worklogsFromServer);
    if (matched == null)
      return false;
    Integer id = matched.getValue(WorklogFields.ID);
    if (id == null)
      return false;
    USED_IDS.markUsed(issueContext, id);
    worklogId = id;
    markResolved(issueContext.getClock());
    return true;
  }

  @Override
  protected Integer getPosition() {
    return worklogId;
  }
}
