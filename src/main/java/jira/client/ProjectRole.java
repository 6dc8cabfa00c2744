package jira.client;

/**
 * Database schema of a project role: its item type and attributes.
 */
public class ProjectRole {
  /**
   * These ids have no jira: prefix and must match the stored ids exactly.
   */
  public static final ItemProxy DB_TYPE = new ItemProxy("types.projectRole");
  public static final Attribute ID = new Attribute("projectRole.id");
  public static final Attribute NAME = new Attribute("projectRole.name");
  public static final Attribute DESCRIPTION = new Attribute("projectRole.description");

  /** On the connection item: true when every security role loaded is a project role. */
  public static final Attribute ONLY_PROJECT_ROLES = new Attribute("connection.onlyProjectRoles");
}
