package jira.client;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * The issues a sync downloads: all of them for a full sync; for an incremental sync those updated
 * after the newest time the last download saw.
 */
public class SyncRange implements IssueSelector {
  private final SyncSettings settings;
  private final DateWindow history;
  private final boolean incremental;

  public SyncRange(SyncSettings settings, DateWindow history, boolean incremental) {
    this.settings = settings;
    this.history = history;
    this.incremental = incremental;
  }

  public boolean tryLocal(JiraFacade facade, ProgressListener progress, ComponentContext context) {
    // Never served locally, so the server is always asked.
    return false;
  }

  public Collection<SearchCriterion> getKey() {
    List<SearchCriterion> criteria = Collections15.arrayList();
    // A full sync, a missing window or a newest time of 0 adds no criterion, so every issue
    // matches.
    if (incremental && history != null && history.getNewest() > 0)
      criteria.add(SearchQueries.updatedAfter(new Date(history.getNewest())));
    return criteria;
  }

  public boolean isSingle() {
    // Covers many issues, never exactly one.
    return false;
  }
}
