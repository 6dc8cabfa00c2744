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
}
