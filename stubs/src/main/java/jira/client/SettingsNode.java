// Stand-in for the host application's settings tree node, written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * A node of string settings with named child nodes.
 */
public class SettingsNode {
  private final Map<String, String> values = Collections15.linkedHashMap();
  private final Map<String, SettingsNode> children = Collections15.linkedHashMap();

  SettingsNode() {
  }

  /**
   * The named child, created empty when missing.
   */
  public synchronized SettingsNode subset(String name) {
    SettingsNode child = children.get(name);
    if (child == null) {
      child = new SettingsNode();
      children.put(name, child);
    }
    return child;
  }

  /**
   * A new empty child under the name; it replaces the child held under that name before.
   */
  public synchronized SettingsNode createSubset(String name) {
    SettingsNode child = new SettingsNode();
    children.put(name, child);
    return child;
  }

  public synchronized String getString(String name) {
    return values.get(name);
  }

  public synchronized void setString(String name, String value) {
    if (value == null)
      values.remove(name);
    else
      values.put(name, value);
  }

  /**
   * The stored text read as a boolean; the default when nothing is stored.
   */
  public synchronized boolean getBoolean(String name, boolean defaultValue) {
    String value = values.get(name);
    return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
  }

  public synchronized void setBoolean(String name, boolean value) {
    values.put(name, String.valueOf(value));
  }

  public synchronized void remove(String name) {
    values.remove(name);
  }
}
