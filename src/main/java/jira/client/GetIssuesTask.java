/*
 * Fetches a fixed set of issues by key as a GET_ISSUES task. Each key leaves the pending list when
 * it loads or fails, and failed keys also go to the optional KeySink. Steps stop once nothing is
 * pending, and progress is the share of keys handled.
 */
package jira.client;

import java.util.Collection;

import org.almworks.util.Collections15;

public class GetIssuesTask extends IssueTask {
  private final Collection pending;
  private final IssueEventListener listener;
  private final KeySink callback;

  private final int total;
  private int done = 0;

  public GetIssuesTask(IssueContext context, Collection issues, IssueEventListener listener,
    KeySink callback, ProgressListener progress,
    ComponentContext componentContext)
  {
    super(TaskKind.GET_ISSUES, context, progress, componentContext);
    pending = Collections15.arrayList(issues);
    // total is fixed at the starting count, so progress is measured against the original set.
    total = pending.size();
    this.listener = listener;
    this.callback = callback;
  }

  public Collection getPending() {
    return Collections15.arrayList(pending);
  }

  public void issueLoaded(String key, IssueData issue) {
    pending.remove(key);
    listener.onIssue(issue);
    advanceProgress();
  }

  private void advanceProgress() {
    done++;
    // Example: with 4 keys, the third loaded or failed key reports 0.75; with no keys progress
    // stays 0 instead of dividing by zero.
    float p = total == 0 ? 0 : (float) done / (float) total;
    reportProgress(p, null);
  }

  @Override
  protected void onStart() {
    super.onStart();
    listener.reset();
  }

  @Override
  protected void onFinish() {
    listener.finish();
    super.onFinish();
  }

  public void issueFailed(String key) {
    pending.remove(key);
    if (callback != null)
      callback.addKey(key);
    advanceProgress();
  }

  @Override
  protected boolean shouldContinue() {
    return pending.size() > 0;
  }
}
