// Stand-in for the host application's item record (values keyed by their class), written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

public class ItemData {
  private final Map<Class, Object> values = Collections15.hashMap();

  public ItemData() {
  }

  /**
   * The value stored under the class, or null.
   */
  public synchronized Object getValue(Class key) {
    return values.get(key);
  }

  public synchronized void putValue(Class key, Object value) {
    if (value == null)
      values.remove(key);
    else
      values.put(key, value);
  }
}
