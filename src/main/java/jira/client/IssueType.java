package jira.client;

/**
 * Database schema of an issue type: its item type and attributes.
 */
public class IssueType {
  public static final ItemProxy DB_TYPE = new ItemProxy("types.issueType");
  public static final Attribute ID = new Attribute(ReferenceAttributes.ID.getId());
  public static final Attribute NAME = new Attribute("issueType.name");
  public static final Attribute DESCRIPTION = new Attribute("issueType.description");
  public static final Attribute ICON_URL = new Attribute("issueType.iconUrl");
  public static final Attribute ORDER = new Attribute("issueType.order");
  public static final Attribute SUBTASK = new Attribute("issueType.subtask");
  public static final Attribute PROJECTS = new Attribute("issueType.projects");
}
