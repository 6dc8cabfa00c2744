package jira.client;

import java.util.List;

/**
 * Turns the failures collected from the steps of a failed task into the exception of the task.
 */
class ResultCleanup {
  /**
   * Throws the first failure; with none, returns and the task is only marked as not finished.
   */
  static void cleanUp(List failures) {
    if (failures == null || failures.isEmpty())
      return;
    // Every element must be an AuthException, and only the first one is thrown.
    throw (AuthException) failures.get(0);
  }
}
