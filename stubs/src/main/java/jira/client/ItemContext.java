// Stand-in for the host application's context of an edited item: the edit model seen by field models, written from its callers.
package jira.client;

import com.almworks.integers.LongList;

public class ItemContext extends EditModel {
  public ItemContext(LongList items) {
    super(items);
  }

  public Object get(Object key) {
    return getValue(key);
  }

  public void store(Object key, Object value) {
    putValue(key, value);
  }

  public void put(Object key, Object value) {
    putValue(key, value);
  }

  public boolean isNew() {
    return isNewItem();
  }

  /**
   * The edited items.
   */
  public LongList getParentIds() {
    return getItems();
  }
}
