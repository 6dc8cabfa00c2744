package jira.client;

import java.util.List;

/**
 * Deletes the work log at its position (the planner's delete step); it counts as applied once no
 * remote work log exists there.
 */
class AddWorklogStep extends WorklogResolver {
  private final int position;

  AddWorklogStep(long worklogId, boolean splitEstimate, int position) {
    super(worklogId, splitEstimate);
    this.position = position;
  }

  @Override
  protected void performStep(IssueContext2 context, SyncHelper request, Long remaining, AuthException last) {
    // The remaining estimate is passed through unchanged; it is non-null only for the last step.
    request.deleteWorklog(position, remaining, splitEstimate, last);
  }

  @Override
  protected boolean canApply(IssueContext2 context, List worklogs) {
    ItemRef remote = findWorklog(worklogs, position);
    return remote == null;
  }

  @Override
  protected Integer getPosition() {
    return position;
  }
}
