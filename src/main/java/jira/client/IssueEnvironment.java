/*
 * Read-only view of an issue being processed: typed values, the change log, the item time, the
 * current issue, and reporting of events.
 */
package jira.client;

import org.almworks.util.TypedKey;

public interface IssueEnvironment {
  Object getValue(TypedKey key);

  IssueChangeLog getChangeLog();

  long getTime();

  /**
   * Implementations default a null category and use a placeholder key when the issue has none.
   */
  void addEvent(IssueEnvironmentCategory category, String action, String logDetails);

  IssueData getIssue();
}
