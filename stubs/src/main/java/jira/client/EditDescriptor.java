// Stand-in for the host application's description of an editor window, written from its callers.
package jira.client;

public interface EditDescriptor {
  /** The editor opens in a window of its own. */
  String WINDOW_MODE = "window";
}
