/*
 * Fixed issue environment over a given issue, values map, time and change log, with no state of
 * its own to change. Events go to the change log as IssueSyncEvent objects in the same way as for
 * IssueContext2. The difference is that the issue key is read from the issue data's key field
 * rather than from bound state.
 */
package jira.client;

import java.util.Map;

import org.almworks.util.TypedKey;

public class SimpleIssueEnvironment implements IssueEnvironment {
  private final IssueData issue;
  /**
   * The map is held as given and read through each TypedKey.
   */
  private final Map values;
  private final long time;
  private final IssueChangeLog changeLog;

  public SimpleIssueEnvironment(IssueData issue, Map values, long time, IssueChangeLog changeLog) {
    this.issue = issue;
    this.values = values;
    this.time = time;
    this.changeLog = changeLog;
  }

  @Override
  public IssueData getIssue() {
    return issue;
  }

  @Override
  public Object getValue(TypedKey key) {
    return key.getFrom(values);
  }

  @Override
  public long getTime() {
    return time;
  }

  @Override
  public IssueChangeLog getChangeLog() {
    return changeLog;
  }

  @Override
  public void addEvent(IssueEnvironmentCategory category, String action, String logDetails) {
    if (category == null)
      category = IssueEnvironmentCategory.DEFAULT;
    // A null issue or a missing key field both give the placeholder key.
    String issueKey = issue == null ? null : (String) issue.getValue(IssueField.key);
    if (issueKey == null)
      issueKey = "<new issue>";
    // The connection supplies its id and name for the event.
    JiraConnection connection = changeLog.getConnection();
    changeLog.submitTransaction(
      new IssueSyncEvent(
        time, issueKey,
        System.currentTimeMillis(), connection.getConnectionId(), connection.getConnectionName(),
        action, logDetails, category));
  }
}
