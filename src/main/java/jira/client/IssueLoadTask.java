/*
 * Background task that fetches the issues named by a non-empty list of keys. It keeps the fetcher
 * it created, so IssueLoadCallback can read the result ids after the run.
 */
package jira.client;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

class IssueLoadTask extends SyncTask {
  private final List issueKeys;
  IssueFetcher operation;


  /**
   * This constructor passes the handler through unwrapped. The public constructor wraps it in
   * IssueLoadCallback.
   */
  private IssueLoadTask(String name, IssueSource context, ResultHandler resultProcessor, List issueKeys) {
    super(name, context, resultProcessor);
    // The keys are copied, and the assert requires at least one of them.
    this.issueKeys = Collections15.arrayList(issueKeys);
    assert this.issueKeys.size() > 0;
  }

  public IssueLoadTask(String name, IssueSource context, ResultHandler resultProcessor, Collection issueKeys) {
    super(name, context, new IssueLoadCallback(resultProcessor));
    this.issueKeys = Collections15.arrayList(issueKeys);
    assert this.issueKeys.size() > 0;
  }

  /**
   * One key ["ABC-1"] gives "Loading issue ABC-1"; three keys give "Loading 3 issues".
   */
  public String getDescription() {
    return issueKeys.size() == 1
      ? "Loading issue " + issueKeys.get(0)
      : "Loading " + issueKeys.size() + " issues";
  }

  @Override
  protected LoadResult createOperation(ProgressListener pl) {
    IssueSource context = getContext();
    // Kept in a field because IssueLoadCallback reads operation.getResultIds() from the finished
    // task.
    operation = new IssueFetcher(issueKeys, true, session, context.getServer(), pl, context.getErrorSink());
    return operation;
  }
}
