// Stand-in for the host application's outcome of a finished sync run.
package jira.client;

public class SyncResult {
  private final Boolean success;

  public SyncResult(Boolean success) {
    this.success = success;
  }

  public Boolean getSuccess() {
    return success;
  }
}
