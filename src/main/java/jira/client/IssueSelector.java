package jira.client;

import java.util.Collection;

/**
 * What one download asks for: a query, whether it names a single issue, and whether the local
 * data already answers it.
 */
public interface IssueSelector {
  /**
   * True when the selection was handled from local data, so no server call is needed.
   */
  boolean tryLocal(JiraFacade facade, ProgressListener progress, ComponentContext context);

  /**
   * The query: criteria that must all hold.
   */
  Collection<SearchCriterion> getKey();

  /**
   * True when the query names one issue, which is then loaded directly.
   */
  boolean isSingle();
}
