// Stand-in for the host application's read-only snapshot of a stored item: an item read through a DBReader, following references to other snapshots.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

public class ItemSnapshot extends Item {
  public ItemSnapshot(DBReader reader, long id) {
    super(reader, id);
  }

  public ItemSnapshot forItem(long item) {
    return new ItemSnapshot(getReader(), item);
  }

  /**
   * The item the attribute refers to (its value is the item id), or null.
   */
  public ItemSnapshot readReference(DBAttribute attribute) {
    Object value = getReader().getValue(getId(), attribute);
    return value instanceof Long && (Long) value > 0 ? forItem((Long) value) : null;
  }

  /**
   * A description of the item for traces.
   */
  public Object getInfo() {
    return toString();
  }
}
