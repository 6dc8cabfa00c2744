/*
 * Keys for a project group; besides the inherited name and id keys, the project name shares the
 * common description key.
 */
package jira.client;

public class ProjectKeys extends IssueKeyGroup {
  public static final ConfigKey<String> projectName = CommonFieldKeys.descriptionKey;
  /**
   * Project key, URLs and lead user are plain string keys.
   */
  public static final ConfigKey<String> projectKey = ConfigKey.stringKey("PROJECT.KEY");
  public static final ConfigKey<String> leadUser = ConfigKey.stringKey("LEAD_USER");
  public static final ConfigKey<String> leadUserName = ConfigKey.stringKey("LEAD_USER_NAME");
  public static final ConfigKey<String> projectSiteUrl = ConfigKey.stringKey("PROJECT_SITE_URL");
  public static final ConfigKey<String> projectUrl = ConfigKey.stringKey("PROJECT.URL");
}
