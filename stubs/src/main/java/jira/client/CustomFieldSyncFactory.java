// Stand-in for the host application's factory of the problem collector that each sync run reports to.
package jira.client;

public class CustomFieldSyncFactory {
  public ErrorSink create() {
    return new ErrorSink();
  }
}
