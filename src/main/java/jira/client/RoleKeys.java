package jira.client;

public class RoleKeys extends IssueKeyGroup {
  /**
   * The role id and name reuse the shared long id and description keys.
   */
  public static final ConfigKey<Long> roleId = CommonFieldKeys.longIdKey;
  public static final ConfigKey<String> roleName = CommonFieldKeys.descriptionKey;
  public static final ConfigKey<Boolean> isProjectRole = ConfigKey.booleanKey("IS_PROJECT_ROLE");
}
