package jira.client;

/**
 * Receives the keys of issues that could not be loaded.
 */
public interface KeySink {
  void addKey(String key);

  /**
   * Callback form of addKey: the object is the missing key.
   */
  default void invoke(Object key) {
    // The object must be a String, or the cast throws ClassCastException.
    addKey((String) key);
  }
}
