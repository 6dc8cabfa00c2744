// Stand-in for the maker's map from long keys to objects, written from its callers.
package jira.client;

import java.util.Map;
import java.util.TreeMap;

public class LongObjectMap {
  private final Map<Long, Object> map = new TreeMap<Long, Object>();

  public static LongObjectMap create() {
    return new LongObjectMap();
  }

  public void put(long key, Object value) {
    map.put(key, value);
  }

  public Object get(long key) {
    return map.get(key);
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  /**
   * The keys in ascending order.
   */
  public long[] keys() {
    long[] keys = new long[map.size()];
    int i = 0;
    for (Long key : map.keySet())
      keys[i++] = key;
    return keys;
  }
}
