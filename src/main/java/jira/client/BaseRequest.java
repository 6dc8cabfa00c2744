package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The values of one request. A value put as a ValueSupplier or ValueFactory is created on the
 * first get and kept from then on; find returns only values that exist already.
 */
public class BaseRequest {
  private final Map values = Collections15.hashMap();

  /**
   * Null removes the key, so get and find then return null.
   */
  public synchronized void put(Object key, Object value) {
    if (value == null)
      values.remove(key);
    else
      values.put(key, value);
  }

  public synchronized Object get(Object key) {
    Object value = values.get(key);
    // The made value replaces the supplier or factory, so it runs once per key. A null result
    // removes the key.
    if (value instanceof ValueSupplier) {
      value = ((ValueSupplier) value).get();
      put(key, value);
    } else if (value instanceof ValueFactory) {
      value = ((ValueFactory) value).create();
      put(key, value);
    }
    return value;
  }

  /**
   * Unlike get, this never creates a value: a key still holding a supplier or factory reads as
   * null.
   */
  public synchronized Object find(Object key) {
    Object value = values.get(key);
    return value instanceof ValueSupplier || value instanceof ValueFactory ? null : value;
  }

  public Object getAttribute(Object key) {
    return get(key);
  }

  public void setAttribute(Object key, Object value) {
    put(key, value);
  }

  public void putAttribute(Object key, Object value) {
    put(key, value);
  }

  public synchronized void close() {
    values.clear();
  }
}
