// Stand-in for the host application's keeper of a split pane's divider position, written from its callers.
package jira.client;

import org.almworks.util.detach.Lifespan;

public class DividerPersistence {
  public void attach(Lifespan life, SplitContainer splitter, boolean horizontal) {
  }
}
