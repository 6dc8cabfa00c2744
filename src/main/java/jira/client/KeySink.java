package jira.client;

/**
 * Receives the keys of issues that could not be loaded.
 */
public interface KeySink {
  void addKey(String key);
}
