/*
 * Holds one static helper that hands a predicate to a reader's query; it is never instantiated.
 */
package jira.client;

import com.almworks.items.api.DBQuery;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;

/**
 * Queries over the stored items.
 */
class IssueQuery {
  private IssueQuery() {
  }

  static DBQuery select(DBReader reader, DP predicate) {
    return reader.query(predicate);
  }
}
