package jira.client;

public class RoleKeys extends IssueKeyGroup {
  /**
   * The role id and name reuse the shared long id and description keys.
   */
  public static final ConfigKey<Long> roleId = CommonFieldKeys.longIdKey;
  public static final ConfigKey<String> roleName = CommonFieldKeys.descriptionKey;
  public static final ConfigKey<Boolean> isProjectRole = ConfigKey.booleanKey("IS_PROJECT_ROLE");

  // Column keys of project role items, bound to the same database attributes as ProjectRoleSchema.
  public static final MasterAttribute TYPE = ProjectRoleSchema.projectRoleType;
  public static final ColumnKey<String> NAME = ColumnKey.of(ProjectRoleSchema.nameAttribute);
}
