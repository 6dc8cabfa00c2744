// Stand-in for the host application's state of an item editor: the attribute values being edited.
package jira.client;

import java.util.Map;

import com.almworks.integers.LongList;
import com.almworks.items.api.DBAttribute;
import org.almworks.util.Collections15;

/**
 * One value map, keyed by DBAttribute or TypedKey; EditModel extends it and keeps the values in its own map,
 * through which the attribute accessors here also go.
 */
public class EditModelState {
  private final Map<Object, Object> values = Collections15.hashMap();

  public EditModelState() {
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> T getValue(DBAttribute<T> attribute) {
    return (T) getValue((Object) attribute);
  }

  public synchronized void setValue(DBAttribute attribute, Object value) {
    putValue(attribute, value);
  }

  /**
   * The value under the key (a TypedKey or a DBAttribute), or null.
   */
  public synchronized Object getValue(Object key) {
    return values.get(key);
  }

  public synchronized void putValue(Object key, Object value) {
    if (value == null)
      values.remove(key);
    else
      values.put(key, value);
  }

  /**
   * The edited items; empty for a new item.
   */
  public LongList getItems() {
    return LongList.EMPTY;
  }

  public boolean isNewItem() {
    return getItems().isEmpty();
  }
}
