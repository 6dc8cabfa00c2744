/*
 * Names the item type and the attribute ids under which project items are stored; each constant
 * only wraps its id string.
 */
package jira.client;

/**
 * Database schema of a project: its item type and attributes.
 */
public class Project {
  public static final ItemProxy DB_TYPE = new ItemProxy("jira:types.project");
  /**
   * ID and KEY use the same id strings as ProjectAttributes.ID and ProjectAttributes.KEY.
   */
  public static final Attribute ID = new Attribute("jira:project:id");
  public static final Attribute KEY = new Attribute("jira:project:key");
  public static final Attribute NAME = new Attribute("jira:project.name");
  public static final Attribute DESCRIPTION = new Attribute("project.description");
  public static final Attribute URL = new Attribute("project.url");
  public static final Attribute CATEGORY = new Attribute("project.category");
  public static final Attribute LEAD = new Attribute("project.lead");
}
