// Stand-in for the host application's values of one stored item, written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.Database;

public class ItemValues {
  private final Database db;
  private final long item;

  public ItemValues(Database db, long item) {
    this.db = db;
    this.item = item;
  }

  public long getItem() {
    return item;
  }

  public Object getValue(DBAttribute attribute) {
    return db.getValue(item, attribute);
  }

  /**
   * The attributes the item has values of.
   */
  public java.util.Collection getAttributes() {
    return db == null ? java.util.Collections.EMPTY_SET : db.reader().getValues(item).keySet();
  }

  /**
   * The value as a sorted set (a collection value gives its elements), or null when there is none.
   */
  public java.util.SortedSet getValues(DBAttribute attribute) {
    Object value = getValue(attribute);
    if (value == null)
      return null;
    java.util.SortedSet set = new java.util.TreeSet();
    if (value instanceof java.util.Collection)
      set.addAll((java.util.Collection) value);
    else
      set.add(value);
    return set;
  }
}
