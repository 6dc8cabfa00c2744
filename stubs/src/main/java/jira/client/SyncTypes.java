// Stand-in for the host application's description of a sync component: the container it takes its actors from.
package jira.client;

public class SyncTypes {
  private final ComponentContainer container;

  public SyncTypes(ComponentContainer container) {
    this.container = container;
  }

  public ComponentContainer getContainer() {
    return container;
  }
}
