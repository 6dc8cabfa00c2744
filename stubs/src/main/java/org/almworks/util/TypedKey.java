// Stand-in for the maker's utility library class org.almworks.util.TypedKey, written from its callers.
package org.almworks.util;

import java.util.Map;

/**
 * A named key for values of one type in a map. Keys compare by identity; a key created with a
 * registry can be found there by its name.
 */
public class TypedKey<T> {
  private final String name;
  private final Class<T> valueClass;

  protected TypedKey(String name, Class<T> valueClass, TypedKeyRegistry registry) {
    if (name == null)
      throw new NullPointerException("name");
    this.name = name;
    this.valueClass = valueClass;
    if (registry != null)
      registry.register(this);
  }

  public static <T> TypedKey<T> create(String name) {
    return new TypedKey<T>(name, null, null);
  }

  public static <T> TypedKey<T> create(String name, Class<T> valueClass) {
    return new TypedKey<T>(name, valueClass, null);
  }

  public String getName() {
    return name;
  }

  /**
   * The declared class of the values, or null when the key was created without one.
   */
  public Class<T> getValueClass() {
    return valueClass;
  }

  @SuppressWarnings("unchecked")
  public T getFrom(Map<?, ?> map) {
    return map == null ? null : (T) map.get(this);
  }

  /**
   * Stores the value under this key; a value of another class than the declared one is refused.
   */
  public void putTo(Map<? super TypedKey<T>, ? super T> map, T value) {
    if (value != null && valueClass != null && !valueClass.isInstance(value))
      throw new ClassCastException(name + ": " + value.getClass().getName() + " is not " + valueClass.getName());
    map.put(this, value);
  }

  public String toString() {
    return name;
  }
}
