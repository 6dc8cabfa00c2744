// Stand-in for the host application's place where UI actions run (a window with its selection), written from its callers.
package jira.client;

public interface ActionHost {
  /**
   * Carries out the action in this host.
   */
  void perform(Object action);
}
