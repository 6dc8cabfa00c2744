// Stand-in for the host application's warning reported by a sync run.
package jira.client;

public class SyncWarning {
  private final String message;

  public SyncWarning(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
