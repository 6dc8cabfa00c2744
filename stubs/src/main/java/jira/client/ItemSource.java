// Stand-in for the host application's item source (items of one kind), written from its callers.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class ItemSource {
  private final List<Object> items = Collections15.arrayList();

  public ItemSource() {
  }

  public synchronized void add(Object item) {
    items.add(item);
  }

  /**
   * A copy of the items the request accepts, in the order they were added.
   */
  public synchronized List getItems(ItemRequest request) {
    List<Object> result = Collections15.arrayList();
    for (Object item : items) {
      if (request.accepts(item))
        result.add(item);
    }
    return result;
  }
}
