// Stand-in for the host application's root container, written from its callers.
package jira.client;

/**
 * The application's top container; each provider gets its own named container under it.
 */
public class RootContainer extends ComponentContainer {
  public RootContainer() {
    super("", null);
  }

  public ComponentContainer createContainer(String name) {
    return createSubcontainer(name);
  }
}
