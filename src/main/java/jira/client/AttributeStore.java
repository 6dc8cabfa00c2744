package jira.client;

import org.almworks.util.TypedKey;

/**
 * A connection's store of facts learned about the server and of its session state: typed values,
 * named string attributes and the saved cookies.
 */
public interface AttributeStore extends StateStorage {
  <T> T get(TypedKey<T> key);

  <T> void put(TypedKey<T> key, T value);

  /**
   * Named string attributes; the typed values above are reached through TypedKey instead.
   */
  String getAttribute(String name);

  void setAttribute(String name, String value);

  void removeAttribute(String name);
}
