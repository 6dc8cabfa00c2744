// Stand-in for the host application's shared task contexts: DEFAULT is never cancelled.
package jira.client;

public class ComponentContexts {
  public static final ComponentContext DEFAULT = new ComponentContext();

  private ComponentContexts() {
  }
}
