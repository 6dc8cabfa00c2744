package jira.client;

/**
 * Database schema of a saved filter: its item type and attributes.
 */
public class Filter {
  /**
   * These names carry no "jira:" prefix, unlike the type and name strings in Group.
   */
  public static final ItemProxy DB_TYPE = new ItemProxy("types.filter");
  public static final Attribute ID = new Attribute("filter.id");
  public static final Attribute NAME = new Attribute("filter.name");
  public static final Attribute AUTHOR = new Attribute("filter.author");
  public static final Attribute PROJECT = new Attribute("filter.project");
  public static final Attribute XML = new Attribute("filter.xml");
}
