// Stand-in for the host application's description of an item type: the type and its key attributes.
package jira.client;

import java.util.List;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;

public class TypeDescriptor {
  private final DBItemType type;
  private final List<DBAttribute> keys;

  TypeDescriptor(DBItemType type, List<DBAttribute> keys) {
    this.type = type;
    this.keys = keys;
  }

  public DBItemType getType() {
    return type;
  }

  public List<DBAttribute> getKeys() {
    return keys;
  }
}
