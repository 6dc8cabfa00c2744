// Stand-in for the host application's factory of action windows, written from its callers.
package jira.client;

public class ActionWindows {
  private ActionWindows() {
  }

  public static ActionWindow createWindow(ActionHost host, Object action) {
    return new ActionWindow(String.valueOf(action));
  }
}
