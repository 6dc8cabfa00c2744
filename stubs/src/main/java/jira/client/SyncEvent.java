// Stand-in for the host application's entry of the synchronization log, written from its callers.
package jira.client;

public class SyncEvent {
  private final long when;
  private final String message;

  public SyncEvent(long when, String message) {
    this.when = when;
    this.message = message;
  }

  public long getWhen() {
    return when;
  }

  public String getMessage() {
    return message;
  }

  public String toString() {
    return message;
  }
}
