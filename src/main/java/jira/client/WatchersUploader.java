/*
 * Uploads a WatchersToggle's watcher names as one set change for the issue through the retrying
 * batch step. It refuses an empty set, and otherwise makes sure the issue id is available using a
 * tenth of the progress before sending.
 */
package jira.client;

import java.util.Set;

final class WatchersUploader extends RetryingBatchStep {
  WatchersUploader(Class type, boolean fail) {
    super(type, fail);
  }

  protected boolean uploadWatchers(SyncHelper sync, IssueContext2 context, WatchersToggle action, AuthException ex) {
    Set watchIds = action.watchers;
    if (watchIds.isEmpty()) return false;
    SyncHelper subtask = sync.subtask(0.1);
    int issue = context.ensureIssueId(subtask);
    sync.uploadSet(issue, watchIds, action.add, ex);
    return true;
  }

  @Override
  protected boolean attempt(SyncHelper sync, IssueContext2 context, UploadAction action, AuthException ex) {
    return uploadWatchers(sync, context, (WatchersToggle) action, ex);
  }
}
