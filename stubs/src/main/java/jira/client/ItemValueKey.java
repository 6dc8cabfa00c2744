// Stand-in for the host application's item enrichment keys: a value kept on an item in a database attribute.
package jira.client;

import com.almworks.items.api.DBAttribute;

public class ItemValueKey {
  private final DBAttribute<Object> attribute;

  public ItemValueKey(String id) {
    attribute = DBAttribute.create(id, Object.class);
  }

  public void set(Item item, Object value) {
    item.setValue(attribute, value);
  }

  public Object get(Item item) {
    return item.get(attribute);
  }
}
