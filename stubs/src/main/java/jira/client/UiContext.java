// Stand-in for the host application's UI context handed to providers and views, written from its callers.
package jira.client;

public class UiContext {
  public UiContext() {
  }
}
