/*
 * Load task for a list of leftover issues. It runs an XML query over the list and applies each
 * batch. It then asks the FilteredItems updater for keys derived from the batch ids and fetches
 * their details, with missing keys becoming deletions. Progress is split 90% download and 10%
 * updateDB; the download part is split again 70% query and 30% leftover fetch.
 */
package jira.client;

import java.util.Collection;
import java.util.List;

public class LeftoverDownloader extends AbstractLoadTask {
  private final List leftovers;
  private final FilteredItems updater;

  public LeftoverDownloader(List leftovers, FilteredItems updater, ComponentContext context, SyncContext loader, ProgressListener listener, ErrorSink collectError) {
    super(listener, loader, context, collectError);
    this.leftovers = leftovers;
    this.updater = updater;
  }

  @Override
  protected void load(UpdateBatch batch) {
    // An empty list returns before the updater is loaded or the server is contacted.
    if (leftovers.isEmpty())
      return;
    updater.ensureLoaded();
    DateRange listeners = ProgressListeners.pair(getListener(), "download", 0.9, "updateDB", 0.1);
    ProgressListener statuses = (ProgressListener) listeners.getSecond();
    DateRange fetch = ProgressListeners.pair((ProgressListener) listeners.getFirst(), "queryServer", 0.7, "queryLeftover", 0.3);
    ProgressListener queryServer = (ProgressListener) fetch.getFirst();
    ProgressListener queryLeftover = (ProgressListener) fetch.getSecond();
    fetchAll(batch, queryServer);
    // The updateDB share is marked complete right after the query phase, before the leftover
    // fetch.
    statuses.complete();
    List keys = updater.getValues(batch.getIds(), getContext());
    // A null key list from the updater aborts the load with MissingListException.
    if (keys == null) throw new MissingListException();
    IssueFetcher.fetchInto(batch, true, keys, queryLeftover, getContext());
  }

  private void fetchAll(UpdateBatch batch, ProgressListener progress) {
    IssueBatchFetcher fetcher = batch.getFacade().runXmlQuery(leftovers, progress, getContext());
    try {
      Collection issues;
      // loadNextBatch returns null when the query is exhausted; each non-null batch is applied as
      // it arrives.
      while ((issues = fetcher.loadNextBatch()) != null) {
        batch.apply(issues);
      }
    } finally {
      // Always releases the fetcher, even when applying a batch throws.
      fetcher.release((AuthException) null);
    }
  }
}
