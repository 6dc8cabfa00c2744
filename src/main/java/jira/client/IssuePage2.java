/*
 * Holds one page of query results: the total number of matches, the page's count, the query text
 * and the page items, stored through Collections15.unmodifiableListCopy.
 */
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class IssuePage2 {
  private final int total;
  private final int count;
  private final String query;
  private final List items;

  public IssuePage2(int total, int count, String query, List items) {
    this.total = total;
    this.count = count;
    this.query = query;
    this.items = Collections15.unmodifiableListCopy(items);
  }

  public int getCount() {
    return count;
  }

  public String getQuery() {
    return query;
  }

  public List getItems() {
    return items;
  }

  public int getTotal() {
    return total;
  }

  @Override
  public String toString() {
    return query;
  }
}
