/*
 * Pairs a loaded issue's connection with a value map keyed by Class, which callers fill and read.
 */
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * An issue loaded from a JIRA connection, as the host shows it.
 */
public class LoadedItemWrapper implements ItemWrapper {
  private final JiraConnection connection;
  private final Map<Class, Object> values = Collections15.hashMap();

  public LoadedItemWrapper(JiraConnection connection) {
    this.connection = connection;
  }

  public JiraConnection getConnection() {
    return connection;
  }

  /**
   * Both accessors lock this object, so reads and writes of the map never overlap; an absent key
   * yields null.
   */
  public synchronized Object getValue(Class key) {
    return values.get(key);
  }

  public synchronized void putValue(Class key, Object value) {
    values.put(key, value);
  }
}
