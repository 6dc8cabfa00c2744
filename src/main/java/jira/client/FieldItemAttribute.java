package jira.client;

import java.util.Collection;
import java.util.List;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongList;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

/**
 * An attribute of field items read as item ids: a list of ids (a field's project or issue-type
 * scope) or one id per field (the item its values depend on).
 */
public class FieldItemAttribute {
  private final DBAttribute attribute;

  public FieldItemAttribute(DBAttribute attribute) {
    this.attribute = attribute;
  }

  public DBAttribute getAttribute() {
    return attribute;
  }

  /**
   * The ids the item holds, in order; empty when it holds none.
   */
  public LongList get(Item item) {
    Object value = item.get(attribute);
    LongArray result = new LongArray();
    // A collection gives its numeric elements in order and skips the others. A single number gives
    // one id. Any other value, or null, gives an empty list.
    if (value instanceof Collection) {
      for (Object id : (Collection) value)
        if (id instanceof Number)
          result.add(((Number) id).longValue());
    } else if (value instanceof Number)
      result.add(((Number) value).longValue());
    return result;
  }

  /**
   * The value of each item, in order; null where an item has none.
   */
  public List collect(DBReader reader, LongList items) {
    return attribute.collectValues(items, reader);
  }
}
