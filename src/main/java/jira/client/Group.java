package jira.client;

/**
 * Database schema of a user group: its item type and attributes.
 */
public class Group {
  /**
   * The type and name carry a "jira:" prefix; the id does not.
   */
  public static final ItemProxy DB_TYPE = new ItemProxy("jira:types.group");
  public static final Attribute ID = new Attribute("group.id");
  public static final Attribute NAME = new Attribute("jira:group.name");
}
