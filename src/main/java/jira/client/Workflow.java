package jira.client;

/**
 * Database schema of a security level (the loader that fills it is securityLevelLoader): its item type and attributes.
 */
public class Workflow {
  /**
   * The item type id is jira:types.security. ID and NAME share the jira:entity ids.
   */
  public static final ItemProxy DB_TYPE = new ItemProxy("jira:types.security");
  public static final Attribute ID = new Attribute("jira:entity.id");
  public static final Attribute NAME = new Attribute("jira:entity.name");
  public static final Attribute DESCRIPTION = new Attribute("workflow.description");
  public static final Attribute PROJECTS = new Attribute("workflow.projects");
}
