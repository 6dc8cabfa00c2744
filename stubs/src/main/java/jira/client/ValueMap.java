// Stand-in for the host application's cache of values a field model keeps between applies, written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

public class ValueMap {
  private final Map<Object, Object> values = Collections15.hashMap();

  public synchronized Object get(Object key) {
    return values.get(key);
  }

  public synchronized void put(Object key, Object value) {
    values.put(key, value);
  }
}
