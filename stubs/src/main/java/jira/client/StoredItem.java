// Stand-in for the host application's stored item as loaded by ItemLoader.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

public class StoredItem extends Item {
  public StoredItem(DBReader reader, long id) {
    super(reader, id);
  }

  public long getItem() {
    return getId();
  }

  /**
   * The value, or the default when the item has none.
   */
  @SuppressWarnings("unchecked")
  public <T> T getValue(DBAttribute<T> attribute, T defaultValue) {
    return (T) get(attribute, defaultValue);
  }

  public StoredItem forItem(long item) {
    return new StoredItem(getReader(), item);
  }

  /**
   * The item the attribute refers to, or null.
   */
  public StoredItem getLinked(DBAttribute attribute) {
    Object value = get(attribute);
    return value instanceof Long && (Long) value > 0 ? forItem((Long) value) : null;
  }
}
