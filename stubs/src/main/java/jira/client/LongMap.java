// Stand-in for the host application's map from long keys to objects, written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Keys are kept in the order first put.
 */
public class LongMap {
  private final Map<Long, Object> map = Collections15.linkedHashMap();

  private LongMap() {
  }

  public static LongMap create() {
    return new LongMap();
  }

  /**
   * The value, or null.
   */
  public synchronized Object get(long key) {
    return map.get(key);
  }

  public synchronized Object put(long key, Object value) {
    return map.put(key, value);
  }

  public synchronized long[] keys() {
    long[] keys = new long[map.size()];
    int i = 0;
    for (Long key : map.keySet())
      keys[i++] = key;
    return keys;
  }
}
