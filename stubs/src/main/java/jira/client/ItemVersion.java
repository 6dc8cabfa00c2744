// Stand-in for the host application's item database facade: one version of an item as an upload reads it.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

/**
 * An item read as one version, local or as last received from the server; its time is the item.
 */
public class ItemVersion extends Item {
  public ItemVersion(DBReader reader, long id) {
    super(reader, id);
  }

  public static ItemVersion of(Item item) {
    if (item == null || item instanceof ItemVersion)
      return (ItemVersion) item;
    return new ItemVersion(item.getReader(), item.getId());
  }

  public DBReader reader() {
    return getReader();
  }

  public long getTime() {
    return getId();
  }

  /**
   * The item whose id the attribute holds; an item of id 0 when it holds none.
   */
  public ItemVersion readReference(DBAttribute attribute) {
    Object value = getReader().getValue(getId(), attribute);
    return new ItemVersion(getReader(), value instanceof Long ? (Long) value : 0);
  }

  /**
   * Another item read through the same reader, as a version.
   */
  public ItemVersion itemAt(long item) {
    return new ItemVersion(getReader(), item);
  }
}
