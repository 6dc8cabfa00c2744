package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongList;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Per-item settings of the issue editor stored in the database.
 */
class EditorSettings {
  /**
   * The custom fields (field items) the editor hides for the item.
   */
  static final ItemListSetting HIDDEN_FIELDS = new ItemListSetting(DBAttribute.create("jira:editor:hiddenFields", List.class));

  /**
   * Keeps a list of item ids under one list attribute of an item.
   */
  static class ItemListSetting {
    private final DBAttribute<List> attribute;

    ItemListSetting(DBAttribute<List> attribute) {
      this.attribute = attribute;
    }

    /**
     * The stored item ids; empty when nothing is stored.
     */
    LongList read(DBReader reader, long item) {
      LongArray result = new LongArray();
      List stored = reader.getValue(item, attribute);
      if (stored != null) {
        // Every stored element must be a Number, or the cast fails with ClassCastException.
        for (Object id : stored)
          result.add(((Number) id).longValue());
      }
      return result;
    }

    /**
     * Replaces the stored list with the items (ItemRef, Item or Long ids).
     */
    void write(Item item, List items) {
      List<Long> ids = Collections15.arrayList();
      // Anything that is neither ItemRef nor Item must be a Long, or the cast fails. A null
      // element is added as null.
      for (Object o : items) {
        if (o instanceof ItemRef)
          ids.add(((ItemRef) o).getItem());
        else if (o instanceof Item)
          ids.add(((Item) o).getId());
        else
          ids.add((Long) o);
      }
      // The whole list is replaced, so writing an empty list clears the setting.
      item.setValue(attribute, ids);
    }
  }
}
