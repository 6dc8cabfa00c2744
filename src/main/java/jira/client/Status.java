package jira.client;

/**
 * Database schema of a priority (the loader that fills it is priorityLoader): its item type and attributes.
 */
public class Status {
  public static final ItemProxy DB_TYPE = new ItemProxy("jira:types.priority");
  /**
   * ID and NAME use the shared jira:entity ids; the other attributes are named under status.
   */
  public static final Attribute ID = new Attribute("jira:entity.id");
  public static final Attribute NAME = new Attribute("jira:entity.name");
  public static final Attribute CATEGORY = new Attribute("status.category");
  public static final Attribute DESCRIPTION = new Attribute("status.description");
  public static final Attribute ICON_URL = new Attribute("status.iconUrl");
  public static final Attribute ORDER = new Attribute("status.order");
  public static final Attribute PROJECTS = new Attribute("status.projects");
}
