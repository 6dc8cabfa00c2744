// Stand-in for the host application's sync session over the items written in one transaction (the callers
// also name it IssueSession): the items of each type, the reader, and the binding of incoming items to stored ids.
package jira.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.almworks.items.api.DBReader;

import org.almworks.util.Collections15;

public class ChangeEvent {
  private final DBReader reader;
  private final Map<Object, List<Object>> itemsByType = Collections15.hashMap();
  private final Map<Object, Long> boundIds = Collections15.hashMap();

  public ChangeEvent(DBReader reader) {
    this.reader = reader;
  }

  public DBReader getReader() {
    return reader;
  }

  /**
   * Adds an incoming item of the type (an item type, master attribute or marker key).
   */
  public synchronized void addItem(Object type, Object item) {
    List<Object> items = itemsByType.get(type);
    if (items == null) {
      items = Collections15.arrayList();
      itemsByType.put(type, items);
    }
    items.add(item);
  }

  /**
   * A copy of the items of the type; the caller may remove from it.
   */
  @SuppressWarnings("unchecked")
  public synchronized <T> ArrayList<T> getItems(Object type) {
    List<Object> items = itemsByType.get(type);
    return (ArrayList<T>) (items == null ? Collections15.arrayList() : Collections15.arrayList(items));
  }

  /**
   * The items linked under the master attribute.
   */
  public <T> ArrayList<T> getLinkedItems(Object master) {
    return getItems(master);
  }

  /**
   * The stored item the incoming item is bound to; otherwise its own id; -1 when it has none.
   */
  public synchronized long getItemId(Object item) {
    Long bound = boundIds.get(item);
    if (bound != null)
      return bound;
    if (item instanceof Item)
      return ((Item) item).getId();
    if (item instanceof ItemRef)
      return ((ItemRef) item).getItem();
    return -1;
  }

  public synchronized void setItemId(Object item, long id) {
    boundIds.put(item, id);
  }

  /**
   * Binds an incoming item to a stored item, so it is written over that item.
   */
  public void bind(Object item, long id) {
    setItemId(item, id);
  }

  /**
   * A copy of the items of every type, in the order of their types.
   */
  public synchronized ArrayList<Object> getItems() {
    ArrayList<Object> result = Collections15.arrayList();
    for (List<Object> items : itemsByType.values())
      result.addAll(items);
    return result;
  }

  private final List<Object> attached = Collections15.arrayList();

  /**
   * Attaches an item to the event's changes: it leaves the items of its type and is resolved when
   * the changes are applied (getAttached).
   */
  public synchronized void attach(Object item) {
    for (List<Object> items : itemsByType.values())
      items.remove(item);
    if (!attached.contains(item))
      attached.add(item);
  }

  public synchronized List<Object> getAttached() {
    return Collections15.arrayList(attached);
  }

  /**
   * Ends the event before its changes are applied; the stand-in keeps nothing open.
   */
  public void finish() {
  }
}
