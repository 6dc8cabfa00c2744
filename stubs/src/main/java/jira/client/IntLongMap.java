// Stand-in for the host application's map from int to long, written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

public class IntLongMap {
  private final Map<Integer, Long> map = Collections15.hashMap();

  public IntLongMap() {
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  public boolean containsKey(int key) {
    return map.containsKey(key);
  }

  /**
   * Stores the value; returns the value held before, or 0.
   */
  public long put(int key, long value) {
    Long old = map.put(key, value);
    return old == null ? 0 : old;
  }

  /**
   * The value, or 0 when the key is missing.
   */
  public long get(int key) {
    Long value = map.get(key);
    return value == null ? 0 : value;
  }
}
