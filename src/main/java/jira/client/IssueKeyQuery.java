package jira.client;

import java.util.Arrays;

/**
 * A query for the issues with the given keys on one connection.
 */
public class IssueKeyQuery {
  private final String[] keys;
  private final ConnectionRef connection;

  public IssueKeyQuery(String[] keys, ConnectionRef connection) {
    // The keys are copied on the way in and out, so later changes to either array leave the query
    // unchanged. A null keys array fails here.
    this.keys = keys.clone();
    this.connection = connection;
  }

  public String[] getKeys() {
    return keys.clone();
  }

  public ConnectionRef getConnection() {
    return connection;
  }

  /**
   * The search criterion for these keys.
   */
  public SearchCriterion getCriterion() {
    return SearchQueries.forIssueKeys(Arrays.asList(keys));
  }
}
