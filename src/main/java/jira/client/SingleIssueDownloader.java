/*
 * Load task for one issue chosen by an IssueSelector. When the selector can answer from local
 * data, load returns without touching the server. Otherwise the key is loaded directly, or through
 * a batched XML query, and the batch changes are kept for getResult2.
 */
package jira.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.almworks.util.ExceptionUtil;

public class SingleIssueDownloader extends AbstractLoadTask {
  private final IssueSelector store2;
  private DateWindow lastResult;

  public SingleIssueDownloader(SyncContext syncContext, IssueSelector store2, ComponentContext context, ErrorSink errorSink) {
    super(new ProgressListener("LI", "Downloading issues"), syncContext, context, errorSink);
    this.store2 = store2;
  }

  @Override
  protected void load(UpdateBatch batch) {
    JiraFacade facade = batch.getFacade();
    // A local answer returns early and leaves lastResult as it was.
    if (store2.tryLocal(facade, getListener(), getContext()))
      return;
    Set keyList = Collections.singleton(store2.getKey());
    if (store2.isSingle()) {
      IssueCollector collector = new IssueCollector();
      // Direct load for a selector that targets exactly one issue.
      facade.loadIssues(keyList, collector, getListener(), 1, getContext(), 1);
      batch.apply(collector.getIssues());
    } else {
      IssueBatchFetcher fetcher = facade.runXmlQuery(keyList, getListener(), getContext());
      try {
        Collection issues;
        while ((issues = fetcher.loadNextBatch()) != null) {
          batch.apply(issues);
        }
      } finally {
        // Always releases the fetcher, even when applying a batch throws.
        fetcher.release((AuthException) null);
      }
    }
    lastResult = batch.getChanges();
  }

  public DateWindow getResult2() {
    // Rethrows any error stored by the load before a result is returned.
    ExceptionUtil.maybeThrow(getError());
    return hasResult() ? lastResult : null;
  }
}
