/*
 * SyncListener that downloads details for a fixed set of issues. create blocks while
 * DownloadStateReader reads the current states, so the item list is fixed before download starts.
 * download attaches the connection, gives each issue its own progress share and fetches it by key.
 * A details-only issue is synced in its own transaction; any other result goes through an
 * UpdateBatch. An AuthException on one issue is posted to the event bus as an IssueFailure and the
 * loop goes on with the next issue. cancel, finish and fail only drive the progress listener.
 */
package jira.client;

import com.almworks.items.api.DBPriority;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.almworks.util.TypedKey;

public class IssueDownloader implements SyncListener {
  private final ProgressListener context;
  private final SyncContext syncService;
  private final ComponentContext details;
  private final EventBus serverFacade;
  private final List downloadItems;
  private final ErrorSink fileCache;

  private IssueDownloader(
    ProgressListener context,
    SyncContext syncService,
    ComponentContext details,
    EventBus serverFacade,
    List downloadItems,
    ErrorSink fileCache
  ) {
    this.serverFacade = serverFacade;
    this.downloadItems = downloadItems;
    this.context = context;
    this.details = details;
    this.syncService = syncService;
    this.fileCache = fileCache;
  }

  public static IssueDownloader create(ProgressListener context, SyncContext syncService,
    ComponentContext details, EventBus serverFacade, Map itemStates, ErrorSink fileCache)
  {
    // Blocks until the background read completes; the result is a list of IssueSnapshot.
    List items = (List) syncService.getDatabase().read(DBPriority.BACKGROUND, new DownloadStateReader(itemStates))
      .waitForCompletion();
    return new IssueDownloader(context, syncService, details, serverFacade, items, fileCache);
  }

  @Override
  public void download(final JiraFacade connection) {
    syncService.attach(connection);

    // One listener per issue; index walks the array in the same order as the iterator.
    ProgressListener[] listeners = ProgressListeners.split(context, downloadItems.size());

    int index = 0;
    for (Iterator iterator = downloadItems.iterator(); iterator.hasNext();) {
      IssueSnapshot issue = (IssueSnapshot) iterator.next();
      ProgressListener loader = listeners[index++];

      long issueItem = (Long) issue.getKey();
      String issueKey = (String) issue.getSummary();
      boolean detailsOnly = (DownloadState) issue.getState() == DownloadState.DETAILS;

      loader.setText("Downloading details for " + issueKey);

      // Each issue's progress is split 20% for the key fetch and 80% for applying it.
      DateRange listeners1 = ProgressListeners.pair(loader, "quickDownload", 0.2, "Full download", 0.8);
      try {
        String quickDownload = issueKey;
        ProgressListener quickProgress = (ProgressListener) listeners1.getFirst();
        // useLeftovers is true, so a key the server reports as missing comes back as a deleted
        // IssueData.
        List quickIssues = IssueFetcher.fetch(connection, Collections.singletonList(quickDownload), true, quickProgress, details);

        // The direct path needs a DETAILS state and exactly one fetched issue. Zero or several
        // results, or any other state, fall through to a full UpdateBatch apply.
        if (detailsOnly && quickIssues.size() == 1) {
          syncIssue(connection, (IssueData) quickIssues.get(0), (ProgressListener) listeners1.getSecond());
        } else {
          DebugLog.warn(quickIssues.size() == 1, "Expected single issue", quickIssues.size());
          new UpdateBatch(connection, syncService, fileCache).apply(quickIssues);
        }
      } catch (AuthException e) {
        serverFacade.post(new IssueFailure(issueItem, issueKey, e, syncService.getSettings(), FailureReason.of(e)));
      } finally {
        // Runs even when an exception escapes, so every per-issue listener completes. Exceptions
        // other than AuthException still leave the loop.
        loader.complete();
      }
    }
  }

  private void syncIssue(JiraFacade connection, IssueData data, ProgressListener loader)
  {
    Locale issueLocale;
    Transaction transaction;
    // Deleted records come from DeletedIssueCollector; the local item is removed by its key.
    if (Boolean.TRUE.equals(data.getValue(IssueField.deleted))) {
      String key = (String) data.getValue((TypedKey) IssueField.key);
      if (key == null) {
        DebugLog.warn("Missing key for deleted issue", data);
        // Returning here skips the commit, so nothing is written for a keyless deletion.
        return;
      }
      transaction = syncService.newTransaction();

      transaction.deleteByKey(ItemFields.TYPE, ItemFields.KEY, key).execute();
    } else {
      syncService.attachIssue(data);

      issueLocale = (Locale) data.getValue((TypedKey) IssueField.locale);
      transaction = syncService.beginTransaction();

      SyncHelper helper = SyncHelper.createHelper(connection, details, loader);
      boolean success = ProblemHelper.applyIssue(helper, data, transaction, fileCache);
      if (!success)
        return;
    }
    // Both branches end here: the deletion transaction and the applied-issue transaction are
    // committed the same way.
    UpdateBatch.commit(transaction, syncService, connection, null, fileCache);
  }

  @Override
  public void cancel() {
    context.stop("Cancelled");
  }

  @Override
  public void finish(SyncResult result) {
    context.complete();
  }

  @Override
  public void fail(AuthException e) {
    context.stop(e.getMessage());
    DebugLog.info(e);
  }
}
