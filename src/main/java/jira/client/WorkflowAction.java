package jira.client;

/**
 * Database schema of a workflow action of a project and issue type: its item type and attributes.
 */
public class WorkflowAction {
  public static final ItemProxy DB_TYPE = new ItemProxy("types.workflowAction");
  /**
   * These ids have no jira: prefix. Values saved under another id are not read through these
   * attributes.
   */
  public static final Attribute ID = new Attribute("workflowAction.id");
  public static final Attribute PROJECT = new Attribute("workflowAction.project");
  public static final Attribute TYPE = new Attribute("workflowAction.type");
  public static final Attribute NAME = new Attribute("workflowAction.name");
  /** The field items (static fields and custom fields) the action asks for. */
  public static final Attribute FIELDS = new Attribute("workflowAction.fields");
}
