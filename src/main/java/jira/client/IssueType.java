package jira.client;

/**
 * Database schema of an issue type: its item type and attributes.
 */
public class IssueType {
  public static final ItemProxy DB_TYPE = new ItemProxy("jira:types.issueType");
  /**
   * ID and NAME use the same ids as IssueTypeAttributes ("jira:entity.id", "jira:entity.name").
   * The other ids are specific to issue types.
   */
  public static final Attribute ID = new Attribute("jira:entity.id");
  public static final Attribute NAME = new Attribute("jira:entity.name");
  public static final Attribute DESCRIPTION = new Attribute("issueType.description");
  public static final Attribute ICON_URL = new Attribute("issueType.iconUrl");
  public static final Attribute ORDER = new Attribute("issueType.order");
  public static final Attribute SUBTASK = new Attribute("jira:issueType.subtask");
  /** The projects a type is limited to, under the issue's project attribute; none: every project. */
  public static final Attribute PROJECTS = new Attribute(IssueAttributes.PROJECT.getId());
}
