package jira.client;

/**
 * Database schema of the workflow actions loaded for one project, issue type and user: its item
 * type and attributes.
 */
public class WorkflowQuery {
  /**
   * The ids have no jira: prefix, so PROJECT and TYPE are this type's own attributes, not the
   * entity ones.
   */
  public static final ItemProxy DB_TYPE = new ItemProxy("types.workflowQuery");
  public static final Attribute PROJECT = new Attribute("workflowQuery.project");
  public static final Attribute TYPE = new Attribute("workflowQuery.type");
  public static final Attribute IDENTITY = new Attribute("workflowQuery.identity");
  /** The workflow action items last loaded for the query. */
  public static final Attribute ACTIONS = new Attribute("workflowQuery.actions");
}
