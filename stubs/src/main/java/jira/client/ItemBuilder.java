// Stand-in for the host application's item builder: the values set on it identify the item, which build finds or creates.
package jira.client;

import java.util.Map;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import com.almworks.items.api.DP;
import com.almworks.items.dp.DPEquals;
import com.almworks.items.util.SyncAttributes;
import org.almworks.util.Collections15;

public class ItemBuilder {
  private final Transaction transaction;
  private final DBItemType type;
  private final Map<DBAttribute, Object> values = Collections15.linkedHashMap();

  public ItemBuilder(Transaction transaction, DBItemType type) {
    this.transaction = transaction;
    this.type = type;
  }

  /**
   * Items are kept by their ids.
   */
  public void set(DBAttribute attribute, Object value) {
    values.put(attribute, value instanceof Item ? (Object) ((Item) value).getId() : value);
  }

  /**
   * The in-memory builder has no failures.
   */
  public Object getError() {
    return null;
  }

  public Item build() {
    DP dp = DPEquals.create(DBAttribute.TYPE, transaction.getDatabase().materialize(type));
    if (transaction.getConnectionItem() > 0)
      dp = dp.c(DPEquals.create(SyncAttributes.CONNECTION, transaction.getConnectionItem()));
    for (Map.Entry<DBAttribute, Object> e : values.entrySet())
      dp = dp.c(DPEquals.create(e.getKey(), e.getValue()));
    LongArray found = transaction.getDatabase().reader().query(dp).copyItemsSorted();
    if (!found.isEmpty())
      return transaction.item(found.get(0));
    Item created = transaction.create(type);
    for (Map.Entry<DBAttribute, Object> e : values.entrySet())
      created.setValue(e.getKey(), e.getValue());
    return created;
  }
}
