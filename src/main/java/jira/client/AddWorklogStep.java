package jira.client;

import java.util.List;

/**
 * Adds a new work log; it counts as applied only while no remote work log exists at its position.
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
