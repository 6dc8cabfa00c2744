/*
 * Search criterion that matches an issue field against a collection of items.
 */
package jira.client;

import java.util.Collection;
import java.util.Collections;

public class PreciseQuery extends SearchCriterion {
  private final IssueField issue;
  private final Collection items;

  public PreciseQuery(IssueField issue, Collection items) {
    this.issue = issue;
    this.items = items;
  }

  public IssueField getIssue() {
    return issue;
  }

  /**
   * Returns a read-only view of the stored collection; if the collection was null, this throws
   * NullPointerException.
   */
  public Collection getItems() {
    return Collections.unmodifiableCollection(items);
  }
}
