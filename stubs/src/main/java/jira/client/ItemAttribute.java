// Stand-in for the host application's enum attribute of an item (the database attribute holding the enum item), written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;

public class ItemAttribute {
  private final DBAttribute<Long> attribute;

  public ItemAttribute(DBAttribute<Long> attribute) {
    this.attribute = attribute;
  }

  public DBAttribute<Long> getAttribute() {
    return attribute;
  }

  public String toString() {
    return String.valueOf(attribute);
  }
}
