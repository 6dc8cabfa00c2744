/*
 * An event for one issue item in a sync pass: the base class keeps the time, action, item and
 * category, and this class adds the issue key, connection id and name, and free-text details, all
 * fixed at construction.
 */
package jira.client;

/**
 * An event logged for one issue item of a connection during a sync pass.
 */
public class IssueSyncEvent extends ItemChangeEvent {
  private final String issueKey;
  private final String connectionId;
  private final String connectionName;
  private final String details;

  public IssueSyncEvent(long item, String issueKey, long when, String connectionId, String connectionName,
    String action, String details, IssueEnvironmentCategory category)
  {
    super(when, action, item, category);
    this.issueKey = issueKey;
    this.connectionId = connectionId;
    this.connectionName = connectionName;
    this.details = details;
  }

  public String getIssueKey() {
    return issueKey;
  }

  public String getConnectionId() {
    return connectionId;
  }

  public String getConnectionName() {
    return connectionName;
  }

  public String getDetails() {
    return details;
  }

  /**
   * Renders as the connection name and issue key followed by the base message; a null name or key
   * prints as the text null.
   */
  public String toString() {
    return connectionName + " " + issueKey + ": " + getMessage();
  }
}
