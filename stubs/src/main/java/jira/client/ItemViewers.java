// Stand-in for the host application's registry of item viewers by item type, written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

public class ItemViewers {
  public static final ItemViewers INSTANCE = new ItemViewers();

  private final Map<Object, Object> viewers = Collections15.hashMap();

  private ItemViewers() {
  }

  public synchronized void register(Object itemType, Object viewer) {
    viewers.put(itemType, viewer);
  }

  /**
   * The viewer registered for the item type, or null.
   */
  public synchronized Object getViewer(Object itemType) {
    return viewers.get(itemType);
  }
}
