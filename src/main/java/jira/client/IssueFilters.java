package jira.client;

import java.util.Collection;

/**
 * Filters of upload actions.
 */
public class IssueFilters {
  private IssueFilters() {
  }

  /**
   * Accepts everything not in the collection; a null collection excludes nothing.
   */
  public static ElementFilter excluding(final Collection excluded) {
    return new ElementFilter() {
      public boolean isAccepted(Object object) {
        return excluded == null || !excluded.contains(object);
      }
    };
  }
}
