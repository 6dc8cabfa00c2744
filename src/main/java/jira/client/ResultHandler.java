package jira.client;

import java.util.Map;

/**
 * Callback that receives one result as an untyped argument map.
 */
public interface ResultHandler {
  void accept(Map args);

  /**
   * Receives the result object of a finished task (the task itself, or what a wrapping handler
   * extracted from it).
   */
  void invoke(Object result);
}
