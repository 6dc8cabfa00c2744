/*
 * Boolean keys, one per project feature: attachments, issue linking, sub-tasks, time tracking,
 * unassigned issues, voting and watching. A config holding these keys records which features the
 * project allows.
 */
package jira.client;

public class ProjectOptionKeys extends ConfigBase {
  public static final ConfigKey<Boolean> allowAttachments = ConfigKey.booleanKey("ALLOW_ATTACHMENTS");
  public static final ConfigKey<Boolean> allowIssueLinking = ConfigKey.booleanKey("ALLOW_ISSUE_LINKING");
  public static final ConfigKey<Boolean> allowSubTasks = ConfigKey.booleanKey("ALLOW_SUB_TASKS");
  public static final ConfigKey<Boolean> allowTimeTracking = ConfigKey.booleanKey("ALLOW_TIME_TRACKING");
  public static final ConfigKey<Boolean> allowUnassignedIssues = ConfigKey.booleanKey("ALLOW_UNASSIGNED_ISSUES");
  public static final ConfigKey<Boolean> allowVoting = ConfigKey.booleanKey("ALLOW_VOTING");
  public static final ConfigKey<Boolean> allowWatching = ConfigKey.booleanKey("ALLOW_WATCHING");
}
