// Stand-in for the host application's writable configuration tree, written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public class Configuration extends ReadonlyConfiguration {
  public Configuration() {
  }

  /**
   * The named subset, created empty when missing.
   */
  public synchronized Configuration getSubset(String name) {
    Configuration subset = subsets.get(name);
    if (subset == null) {
      subset = new Configuration();
      subsets.put(name, subset);
    }
    return subset;
  }

  /**
   * Stores the value under the key's name; null removes it.
   */
  public synchronized void setSetting(TypedKey key, Object value) {
    if (value == null)
      settings.remove(key.getName());
    else
      settings.put(key.getName(), value);
  }

  /**
   * The text stored under the name, or the default when it is not set.
   */
  public synchronized String getSetting(String name, String defaultValue) {
    Object value = settings.get(name);
    return value != null ? String.valueOf(value) : defaultValue;
  }

  public synchronized void setSetting(String name, String value) {
    if (value == null)
      settings.remove(name);
    else
      settings.put(name, value);
  }
}
