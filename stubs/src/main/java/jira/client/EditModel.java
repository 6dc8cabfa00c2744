// Stand-in for the host application's model of an item editor (edited items and named values), written from its callers.
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongList;

import java.util.Map;

import org.almworks.util.Collections15;

public class EditModel extends EditModelState {
  private final LongArray items;
  private final Map<Object, Object> values = Collections15.hashMap();

  public EditModel(LongList items) {
    this.items = LongArray.copy(items);
  }

  /**
   * The edited items; empty for a new item.
   */
  public LongList getItems() {
    return items;
  }

  /**
   * The value under the key (a TypedKey or a DBAttribute), or null.
   */
  public synchronized Object getValue(Object key) {
    return values.get(key);
  }

  public void putValue(Object key, Object value) {
    synchronized (this) {
      values.put(key, value);
    }
    for (ChangeListener listener : getListeners())
      listener.onTrigger();
  }

  private final java.util.List<ChangeListener> listeners = Collections15.arrayList();

  /**
   * The listener is told of each value put into the model.
   */
  public synchronized void addChangeListener(ChangeListener listener) {
    listeners.add(listener);
  }

  private synchronized java.util.List<ChangeListener> getListeners() {
    return Collections15.arrayList(listeners);
  }

  private final java.util.List<Object> fields = Collections15.arrayList();

  /**
   * Registers a field that edits values of this model.
   */
  public synchronized void addField(Object field) {
    fields.add(field);
  }

  public synchronized java.util.List<Object> getFields() {
    return Collections15.arrayList(fields);
  }
}
