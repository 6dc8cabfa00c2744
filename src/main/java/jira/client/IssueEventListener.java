package jira.client;

/**
 * Receives what a download produces: issues, or sections of server metadata.
 */
public interface IssueEventListener {
  /**
   * Called when a download starts.
   */
  void reset();

  void finish();

  void onIssue(IssueData issueData);

  /**
   * IssueCollector keeps sections and issues in one list, in arrival order.
   */
  void onSectionLoaded(ServerInfo info);
}
