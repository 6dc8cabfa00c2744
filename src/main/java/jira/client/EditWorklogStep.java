/*
 * Work log step that updates the work log at a fixed position through its WorklogMatcher. It
 * confirms the update by matching the remote log found at that position.
 */
package jira.client;

import java.util.List;

class EditWorklogStep extends WorklogResolver {
  private final int position;
  private final WorklogMatcher uploader;

  EditWorklogStep(long worklogId, boolean splitEstimate, int position, WorklogMatcher uploader)
  {
    super(worklogId, splitEstimate);
    this.position = position;
    this.uploader = uploader;
  }

  @Override
  protected void performStep(IssueContext2 context, SyncHelper request, Long remaining, AuthException last) {
    uploader.updateWorklog(request, position, remaining, splitEstimate, last);
  }

  @Override
  protected Integer getPosition() {
    return position;
  }

  /**
   * A missing remote log is logged as an error and counts as not applied.
   */
  @Override
  protected boolean canApply(IssueContext2 context, List worklogs) {
    ItemRef remote = findWorklog(worklogs, position);
    if (remote == null) {
      DebugLog.error("Edited work log not found", position, worklogId);
      return false;
    }
    return uploader.matches(remote);
  }
}
