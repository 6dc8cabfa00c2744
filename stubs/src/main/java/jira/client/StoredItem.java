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
  public Object getValue(DBAttribute attribute, Object defaultValue) {
    return get(attribute, defaultValue);
  }
}
