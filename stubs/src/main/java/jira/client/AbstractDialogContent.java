// Stand-in for the host application's base of dialog contents, written from its callers.
package jira.client;

public abstract class AbstractDialogContent implements DialogContent {
  private boolean disposed;

  public void dispose() {
    disposed = true;
  }

  public boolean isDisposed() {
    return disposed;
  }
}
