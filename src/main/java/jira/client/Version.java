/*
 * Holds constant handles only; ID, PROJECT and NAME use the same entity attribute ids as Workflow,
 * while DESCRIPTION and SEQUENCE carry no jira: prefix in their ids.
 */
package jira.client;

/**
 * Database schema of a project version: its item type and attributes.
 */
public class Version {
  public static final ItemProxy DB_TYPE = new ItemProxy("jira:types.version");
  public static final Attribute ID = new Attribute("jira:entity.id");
  public static final Attribute PROJECT = new Attribute("jira:entity.project");
  public static final Attribute NAME = new Attribute("jira:entity.name");
  public static final Attribute DESCRIPTION = new Attribute("version.description");
  public static final Attribute RELEASED = new Attribute("jira:version.released");
  public static final Attribute SEQUENCE = new Attribute("version.sequence");
}
