package jira.client;

import com.almworks.integers.LongList;
import com.almworks.items.api.DBFilter;
import com.almworks.items.api.Database;

import java.util.List;

/**
 * Downloads the issues collected from the constraint, limited by the folder filter and main keys.
 */
class FilterSyncTask extends SyncTask {
  private final Constraint listSource;
  private final FilteredItems filterSpec;
  /** The server queries of the last run, for the result handler. */
  private volatile List searches;

  public FilterSyncTask(String taskName, IssueSource context, ResultHandler resultProcessor, Constraint listSource, DBFilter folders, LongList mainKeys) {
    super(taskName, context, resultProcessor);
    this.listSource = listSource;
    filterSpec = new FilteredItems(folders, mainKeys);
  }

  @Override
  protected LoadResult createOperation(ProgressListener pl) {
    IssueSource context = getContext();
    Database db = (Database) getActor(Database.ROLE);
    // The list is collected from the database when the operation is created, not when the task is
    // constructed.
    List mainssItems = IssueListCollector.collect(db, listSource, context);
    searches = mainssItems;
    return new LeftoverDownloader(mainssItems, filterSpec, session, context.getServer(), pl,
      context.getErrorSink());
  }

  /**
   * Each a set of criteria that must all hold; empty when nothing was asked for, null before the run.
   */
  public List getSearches() {
    return searches;
  }
}
