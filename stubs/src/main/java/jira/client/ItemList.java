// Stand-in for the host application's named list of items stored with the database.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class ItemList {
  private final String name;
  private final List<Long> items = Collections15.arrayList();

  public ItemList(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public synchronized void clear() {
    items.clear();
  }

  public synchronized void add(long item) {
    items.add(item);
  }

  public void addAll(ItemList other) {
    for (Long item : other.getItems())
      add(item);
  }

  public synchronized List<Long> getItems() {
    return Collections15.arrayList(items);
  }

  public void reset() {
    clear();
  }

  public void add(ItemRef item) {
    add(item.getItem());
  }
}
