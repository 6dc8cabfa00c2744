package jira.client;

import java.util.Map;

/**
 * Callback that receives one result as an untyped argument map.
 */
public interface ResultHandler {
  void accept(Map args);
}
