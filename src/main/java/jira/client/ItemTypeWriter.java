/*
 * Collects the items touched by a batch of writes under one reference and finishes them together.
 * `create` resolves the declared item types to ids and seeds the pending set with the existing
 * items of those types under the reference. `write` resolves each write and adds its item id to
 * that set. `flush` finishes every pending item, so it must come after the last write.
 */
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongList;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import com.almworks.items.api.ItemReference;
import com.almworks.items.dp.DPEquals;
import com.almworks.items.util.BadUtil;

import java.util.List;

class ItemTypeWriter {
  private final ItemSource database;
  private final LongArray typeIds;
  private final IdSet pending;

  private ItemTypeWriter(ItemSource source, LongList itemIds, LongArray types) {
    database = source;
    typeIds = types;
    pending = IdSet.of(itemIds);
  }

  public static ItemTypeWriter create(ItemSource source, ItemReference reference, DBItemType... typeArray) {
    LongArray longarray = new LongArray();
    DBItemType[] types = typeArray;
    int len = types.length;
    for (int pos = 0; pos < len; pos++) {
      DBItemType type = types[pos];
      long l = source.typeId(type);
      // Types whose id is not positive are left out of the declared set.
      if (l > 0) {
        longarray.add(l);
      }
    }

    // Sorting and removing duplicates prepares the ids for the `equalOneOf` query and the later
    // `contains` check.
    longarray.sortUnique();
    LongArray longarray1 = source.reader().query(ItemQueries.ITEMS.forReference(reference).c(DPEquals.equalOneOf(DBAttribute.TYPE, longarray))).copyItemsSorted();
    return new ItemTypeWriter(source, longarray1, longarray);
  }

  public void write(ItemWrite write) {
    if(write == null)
      return;
    long l = write.resolve(database);
    pending.include(l);
    // `checkType` runs only with assertions enabled and always returns true, so it logs problems
    // but never fails the assertion.
    assert checkType(l, write);
  }

  private boolean checkType(long l, ItemWrite write) {
    // Non-positive ids have no stored item to inspect, so they pass unchecked.
    if(l <= 0L)
      return true;
    Long long1 = (Long)database.item(l).get(DBAttribute.TYPE);
    if (long1 == null || long1 <= 0) {
      DebugLog.error(new Object[]{"Item has no type", write});
    } else if (!typeIds.contains(long1)) {
      DebugLog.error(new Object[]{"Writing not declared type", write, BadUtil.getItemType(database.reader(), long1)});
    }
    return true;
  }

  public void flush() {
    for (ItemEntity entity : (List<ItemEntity>) database.items(pending)) {
      entity.finish();
    }
  }
}
