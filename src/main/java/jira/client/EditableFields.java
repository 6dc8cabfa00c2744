package jira.client;

import java.util.List;
import java.util.Map;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongList;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.dp.DPEqualsIdentified;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * The stored field items by kind (FieldAttributes.KEY), and which of them have an editor set up.
 */
class EditableFields {
  /** The field's name in an entry of listEditable. */
  public static final TypedKey<String> NAME = TypedKey.create("name", String.class);

  /**
   * Both maps are filled only by load and never cleared, so calling load twice adds every item and
   * entry again.
   */
  private final Map<String, LongArray> itemsByKey = Collections15.hashMap();
  private final Map<String, List> editableByKey = Collections15.hashMap();

  public void load(DBReader reader) {
    // Items come sorted by id, so each kind's list in itemsByKey stays sorted too.
    LongArray items = reader.query(DPEqualsIdentified.create(DBAttribute.TYPE, FieldAttributes.fieldType)).copyItemsSorted();
    for (int i = 0; i < items.size(); i++) {
      long item = items.get(i);
      String key = (String) reader.getValue(item, FieldAttributes.KEY);
      // Field items without a kind are neither listed by kind nor counted as editable.
      if (key == null)
        continue;
      LongArray ofKey = itemsByKey.get(key);
      if (ofKey == null) {
        ofKey = new LongArray();
        itemsByKey.put(key, ofKey);
      }
      ofKey.add(item);
      // A field counts as editable only when its editor attribute holds a value. Its entry then
      // carries only the name, which may be null.
      if (reader.getValue(item, FieldAttributes.fieldEditor.getAttribute()) != null) {
        Map entry = Collections15.hashMap();
        NAME.putTo(entry, (String) reader.getValue(item, FieldAttributes.fieldName));
        List editable = editableByKey.get(key);
        if (editable == null) {
          editable = Collections15.arrayList();
          editableByKey.put(key, editable);
        }
        editable.add(entry);
      }
    }
  }

  /**
   * The fields of the kind that have an editor, as maps with NAME; empty when none.
   */
  public List listEditable(String key) {
    List editable = editableByKey.get(key);
    // When the kind has editable fields, the stored list itself is returned, not a copy.
    return editable == null ? Collections15.emptyList() : editable;
  }

  /**
   * The field items of the kind, sorted by id.
   */
  public LongList typeOf(String key) {
    LongArray items = itemsByKey.get(key);
    // An unknown kind gives a new empty array. A known kind gives the stored array itself.
    return items == null ? new LongArray() : items;
  }
}
