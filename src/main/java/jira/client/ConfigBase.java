package jira.client;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Failure;
import org.almworks.util.TypedKey;

/**
 * A record of values keyed by TypedKey (usually ConfigKey). The key classes (*Keys) and the issue
 * data extend it. Keys keep the order in which they were first set; a key may hold null.
 */
public class ConfigBase {
  /**
   * Setting a key again keeps its first place in the order.
   */
  private final Map<TypedKey, Object> values = Collections15.linkedHashMap();

  public ConfigBase() {
  }

  @SuppressWarnings("unchecked")
  public <T> T get(TypedKey<T> key) {
    // Null stands for a missing key and a stored null alike; keySet tells the two apart.
    return (T) values.get(key);
  }

  public Object getValue(TypedKey key) {
    return values.get(key);
  }

  public <T> void set(TypedKey<T> key, T value) {
    values.put(key, value);
  }

  public void setValue(TypedKey key, Object value) {
    values.put(key, value);
  }

  /**
   * Stores the value and returns the one it replaces.
   */
  @SuppressWarnings("unchecked")
  public <T> T put(TypedKey<T> key, T value) {
    return (T) values.put(key, value);
  }

  public Object remove(TypedKey key) {
    return values.remove(key);
  }

  public Set<TypedKey> keySet() {
    return Collections.unmodifiableSet(values.keySet());
  }

  public Set getKeys() {
    return keySet();
  }

  /**
   * The list stored under the key; an empty list is stored first when there is none.
   */
  public List getList(TypedKey key) {
    // The stored value must be a List, or the cast fails.
    List list = (List) values.get(key);
    if (list == null) {
      list = Collections15.arrayList();
      values.put(key, list);
    }
    return list;
  }

  /**
   * Appends one value to the list stored under the key.
   */
  public void add(TypedKey key, Object value) {
    getList(key).add(value);
  }

  /**
   * Copies every value of the source; lists are copied so the two records do not share them.
   */
  public void copyValues(ConfigBase source) {
    // A null source copies nothing.
    if (source == null)
      return;
    for (Iterator<Map.Entry<TypedKey, Object>> ii = source.values.entrySet().iterator(); ii.hasNext();) {
      Map.Entry<TypedKey, Object> e = ii.next();
      Object value = e.getValue();
      // Lists are copied one level deep, so their elements stay shared. Keys absent from the
      // source are kept; all others are overwritten.
      if (value instanceof List)
        value = Collections15.arrayList((List) value);
      values.put(e.getKey(), value);
    }
  }

  /**
   * A new empty record of the same class.
   */
  public ConfigBase newInstance() {
    try {
      // Subclasses need an accessible no-argument constructor; otherwise the reflective failure is
      // thrown wrapped in Failure.
      return getClass().getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new Failure(e);
    }
  }

  /**
   * Reads the value under the key from the records it converts; anything else converts to null.
   */
  public static <T> FieldKeyRef<T> fieldKeyRef(final TypedKey<T> key) {
    return new FieldKeyRef<T>() {
      public T convert(Object value) {
        return value instanceof ConfigBase ? ((ConfigBase) value).get(key) : null;
      }
    };
  }

  public String toString() {
    return getClass().getSimpleName() + values;
  }
}
