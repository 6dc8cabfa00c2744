// Stand-in for the host application's item key made of an item type and the attribute that tells its items apart.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;

public class AttributeItemKey implements ItemKey {
  private final DBItemType type;
  private final DBAttribute attribute;

  public AttributeItemKey(DBItemType type, DBAttribute attribute) {
    this.type = type;
    this.attribute = attribute;
  }

  public DBItemType getType() {
    return type;
  }

  public DBAttribute getAttribute() {
    return attribute;
  }

  /**
   * A key by type and attribute names no single item.
   */
  public long getItem() {
    return 0;
  }
}
