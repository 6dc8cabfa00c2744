// Stand-in for the host application's opener of queries in the UI, written from its callers.
package jira.client;

public interface QueryOpener {
  Role<QueryOpener> ROLE = Role.create("queryOpener", QueryOpener.class);

  /**
   * Opens the query at the place; focus selects the opened tab.
   */
  void open(Object query, QueryPlace place, boolean focus);
}
