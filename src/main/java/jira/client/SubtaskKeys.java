/*
 * Adds a boolean config key that marks an issue as a subtask.
 */
package jira.client;

public class SubtaskKeys extends ProjectContextKeys {
  public static final ConfigKey SUBTASK_KEY = ConfigKey.booleanKey("SUBTASK");
}
