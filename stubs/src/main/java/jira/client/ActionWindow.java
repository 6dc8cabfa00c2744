// Stand-in for the host application's window of a running UI action, written from its callers.
package jira.client;

public class ActionWindow {
  private final String title;
  private boolean shown;

  public ActionWindow(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public synchronized void show() {
    shown = true;
  }

  public synchronized boolean isShown() {
    return shown;
  }
}
