// Stand-in for the host application's read-only configuration tree, written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Named settings plus named subsets. A setting is read by a key whose value class decides the
 * type: a stored text is converted to Integer, Long or Boolean, anything else that does not fit
 * is a ConfigurationException.
 */
public class ReadonlyConfiguration {
  protected final Map<String, Object> settings = Collections15.linkedHashMap();
  protected final Map<String, Configuration> subsets = Collections15.linkedHashMap();

  /**
   * The value under the key's name, or null when it is not set.
   */
  public synchronized Object getSetting(TypedKey key) throws ConfigurationException {
    Object value = settings.get(key.getName());
    Class valueClass = key.getValueClass();
    if (value == null || valueClass == null || valueClass.isInstance(value))
      return value;
    if (value instanceof String) {
      String text = ((String) value).trim();
      try {
        if (valueClass == Integer.class)
          return Integer.valueOf(text);
        if (valueClass == Long.class)
          return Long.valueOf(text);
      } catch (NumberFormatException e) {
        throw new ConfigurationException("bad value of " + key.getName() + ": " + value, e);
      }
      if (valueClass == Boolean.class && ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)))
        return Boolean.valueOf(text);
    }
    throw new ConfigurationException("bad value of " + key.getName() + ": " + value);
  }

  /**
   * The value of the key in the named subset; null when the subset or the value is missing.
   */
  public Object getSetting(String subset, TypedKey key) throws ConfigurationException {
    ReadonlyConfiguration config;
    synchronized (this) {
      config = subsets.get(subset);
    }
    return config == null ? null : config.getSetting(key);
  }
}
