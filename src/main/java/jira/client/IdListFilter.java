/*
 * Search criterion that ties an issue field to two lists of item ids, each built from a collection
 * given to the constructor.
 */
package jira.client;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

public class IdListFilter extends SearchCriterion {
  private final IssueField issue;
  private final List items;
  private final List otherItems;

  /**
   * A null collection stays null and does not become an empty list, so both getters can return
   * null.
   */
  public IdListFilter(IssueField issue, Collection items, Collection otherItems) {
    this.issue = issue;
    this.items = items == null ? null : Collections15.arrayList(items);
    this.otherItems = otherItems == null ? null : Collections15.arrayList(otherItems);
  }

  /**
   * Selector indicating jira property.
   */
  public IssueField getIssue() {
    return issue;
  }

  public List getItems() {
    return items;
  }

  public List getOtherItems() {
    return otherItems;
  }
}
