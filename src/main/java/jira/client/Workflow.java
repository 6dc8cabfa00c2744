package jira.client;

/**
 * Database schema of a security level (the loader that fills it is workflowLoader): its item type and attributes.
 */
public class Workflow {
  public static final ItemProxy DB_TYPE = new ItemProxy("types.workflow");
  public static final Attribute ID = new Attribute("workflow.id");
  public static final Attribute NAME = new Attribute("workflow.name");
  public static final Attribute DESCRIPTION = new Attribute("workflow.description");
  public static final Attribute PROJECTS = new Attribute("workflow.projects");
}
