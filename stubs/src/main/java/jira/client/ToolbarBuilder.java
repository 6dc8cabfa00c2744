// Stand-in for the host application's toolbar builder (actions and groups in order), written from its callers.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class ToolbarBuilder {
  private final boolean offline;
  private final List<Object> items = Collections15.arrayList();

  private ToolbarBuilder(boolean offline) {
    this.offline = offline;
  }

  /**
   * A toolbar whose refresh works on local data.
   */
  public static ToolbarBuilder offline() {
    return new ToolbarBuilder(true);
  }

  public static ToolbarBuilder online() {
    return new ToolbarBuilder(false);
  }

  public boolean isOffline() {
    return offline;
  }

  /**
   * Adds an action id, an action or a group of actions.
   */
  public void add(Object item) {
    items.add(item);
  }

  public List<Object> getItems() {
    return Collections15.arrayList(items);
  }
}
