/*
 * Uploads VoteToggle actions through the retrying batch step, sending one vote or watch toggle for
 * the issue per action. No-change actions are removed before upload. An action with a null value
 * that still reaches uploadVote is rejected with a warning.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;

final class VoteToggleUploader extends RetryingBatchStep {
  VoteToggleUploader(Class type, boolean fail) {
    super(type, fail);
  }

  protected boolean uploadVote(SyncHelper sync, IssueContext2 context, VoteToggle action, AuthException ex) {
    Boolean newValue = action.getValue();
    if (newValue == null) {
      DebugLog.warn("Requested upload of no change", action.attribute1);
      return false;
    }
    // A tenth of the progress goes to making sure the issue id is available before the toggle is
    // sent.
    SyncHelper subtask = sync.subtask(0.1);
    int issue = context.ensureIssueId(subtask);
    sync.uploadToggle(issue, action.isWatch(), newValue, ex);
    return true;
  }

  @Override
  protected List filterItems(List items) {
    for (Iterator ii = items.iterator(); ii.hasNext();) {
      VoteToggle vote = (VoteToggle) ii.next();
      if (vote.getValue() == null) {
        ii.remove();
      }
    }
    return items;
  }

  @Override
  protected boolean attempt(SyncHelper sync, IssueContext2 context, UploadAction action, AuthException ex) {
    return uploadVote(sync, context, (VoteToggle) action, ex);
  }
}
