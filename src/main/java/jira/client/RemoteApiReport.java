package jira.client;

/**
 * Hands the remote API check of each full sync to the tracker that keeps the warning.
 */
class RemoteApiReport implements RemoteApiListener {
  private final RemoteApiTracker tracker;

  RemoteApiReport(RemoteApiTracker tracker) {
    this.tracker = tracker;
  }

  public void onRemoteApiChecked(IssueSource source, boolean enabled) {
    // Only JiraConnection sources reach the tracker, and results for other sources are dropped.
    if (source instanceof JiraConnection)
      tracker.setRemoteApiEnabled((JiraConnection) source, enabled);
  }
}
