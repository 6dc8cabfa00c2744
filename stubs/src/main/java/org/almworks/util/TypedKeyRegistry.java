// Stand-in for the maker's utility library class org.almworks.util.TypedKeyRegistry, written from its callers.
package org.almworks.util;

import java.util.Map;

/**
 * Keys by name: every TypedKey created with this registry is found by getKey. When a name is taken
 * twice, the first key stays registered and the second is only logged.
 */
public class TypedKeyRegistry {
  private final Map<String, TypedKey<?>> keys = Collections15.hashMap();

  public TypedKeyRegistry() {
  }

  synchronized void register(TypedKey<?> key) {
    String name = key.getName();
    if (keys.containsKey(name)) {
      Log.warn("key " + name + " is already registered");
      return;
    }
    keys.put(name, key);
  }

  /**
   * The key registered under the name, or null.
   */
  public synchronized TypedKey getKey(String name) {
    return keys.get(name);
  }
}
