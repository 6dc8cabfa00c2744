package jira.client;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.dp.DPEqualsIdentified;

import org.almworks.util.Collections15;

/**
 * The custom-field definitions stored in the item database: one map per field item, holding the
 * field's kind (FieldMapKeys.KEY) and, once the field is bound, the attribute holding its values
 * (FieldMapKeys.BINDING).
 */
class SchemaLoader {
  /** The key of the bound attribute in a binding map. */
  static final String ATTRIBUTE = "attribute";

  /**
   * One map per field item that has a kind, in ascending item id order.
   */
  private final List fields;

  private SchemaLoader(List fields) {
    this.fields = fields;
  }

  /**
   * Null when the database holds no field items at all; field items without a kind are left out.
   */
  public static SchemaLoader load(DBReader reader) {
    // No materialized field type means no field item was ever stored, and the caller gets null
    // instead of an empty loader.
    if (reader.findMaterialized(FieldAttributes.fieldType) <= 0)
      return null;
    // Sorted copy, so the fields come in the same order on every load.
    LongArray items = reader.query(DPEqualsIdentified.create(DBAttribute.TYPE, FieldAttributes.fieldType)).copyItemsSorted();
    List fields = Collections15.arrayList();
    for (int i = 0; i < items.size(); i++) {
      long item = items.get(i);
      // a field whose kind is not known yet defines nothing
      if (reader.getValue(item, FieldAttributes.KEY) == null)
        continue;
      Map map = Collections15.hashMap();
      FieldMapKeys.KEY.putTo(map, (String) reader.getValue(item, FieldAttributes.KEY));
      // Without a bound attribute the map holds only KEY and has no BINDING entry.
      Object attribute = reader.getValue(item, FieldAttributes.fieldItemRef);
      if (attribute != null) {
        Map binding = Collections15.hashMap();
        binding.put(ATTRIBUTE, attribute);
        FieldMapKeys.BINDING.putTo(map, binding);
      }
      fields.add(map);
    }
    return new SchemaLoader(fields);
  }

  public List getFields() {
    // Read-only view of the list built by load.
    return Collections.unmodifiableList(fields);
  }
}
