// Stand-in for the host application's entry of one field in a holder: the field's definition over the holder's values, written from its callers.
package jira.client;

import com.almworks.integers.LongList;

public class FieldEntry extends ValueHolder {
  private final ValueHolder holder;
  private final Definition def;

  public FieldEntry(ValueHolder holder, Definition def) {
    super(holder.getItems());
    this.holder = holder;
    this.def = def;
  }

  public Definition getDef() {
    return def;
  }

  public ValueHolder getHolder() {
    return holder;
  }

  public LongList getItems() {
    return holder.getItems();
  }

  public Object getValue(Object key) {
    return holder.getValue(key);
  }

  public void putValue(Object key, Object value) {
    holder.putValue(key, value);
  }
}
