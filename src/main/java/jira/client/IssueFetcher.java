/*
 * Load task that fetches full issue details for a list of keys into an UpdateBatch and keeps the
 * resulting ids. The static fetch does the server call. When useLeftovers is set, keys the server
 * reports as missing become deletion records, appended after the fetched issues. fetchInto applies
 * that list to a batch, and load also stores the batch ids for getResultIds.
 */
package jira.client;

import com.almworks.integers.IntList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.almworks.util.Collections15;

public class IssueFetcher extends AbstractLoadTask {
  private final List keys;
  private final boolean useLeftovers;
  /**
   * Holds null until load has run, so getResultIds returns null before then.
   */
  private final AtomicReference resultRef = new AtomicReference(null);

  public IssueFetcher(List keys, boolean useLeftovers, ComponentContext context, SyncContext syncContext, ProgressListener listener, ErrorSink collectError) {
    super(listener, syncContext, context, collectError);
    this.keys = keys;
    this.useLeftovers = useLeftovers;
  }

  @Override
  protected void load(UpdateBatch batch) {
    fetchInto(batch, useLeftovers, keys, getListener(), getContext());
    resultRef.set(batch.getIds());
  }

  public static void fetchInto(
    UpdateBatch to,
    boolean useLeftovers,
    List keys,
    ProgressListener listener,
    ComponentContext details)
  {
    to.apply(fetch(to.getFacade(), keys, useLeftovers, listener, details));
  }

  public static List fetch(
    JiraFacade connection,
    List keys,
    boolean useLeftovers,
    ProgressListener context,
    ComponentContext details)
  {
    // Without leftovers no collector is passed, and missing keys are not turned into deletions.
    DeletedIssueCollector deleted = useLeftovers ? new DeletedIssueCollector() : null;
    IssueCollector collector = new IssueCollector();
    connection.loadIssueDetails(keys, collector, deleted, context, details);
    if (deleted == null)
      return collector.getIssues();
    // Copies the fetched issues so the deletions can be appended without changing the collector's
    // list.
    ArrayList issues = Collections15.arrayList(collector.getIssues());
    issues.addAll(deleted.buildDeletions());
    return issues;
  }

  public IntList getResultIds() {
    return (IntList) resultRef.get();
  }
}
