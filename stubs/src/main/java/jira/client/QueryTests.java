// Stand-in for the host application's tests on item queries, written from its callers.
package jira.client;

public class QueryTests {
  public static final QueryTests DEFAULT = new QueryTests();

  public boolean hasAny(ItemQuery query) {
    return query.count() > 0;
  }
}
