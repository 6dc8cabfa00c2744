package jira.client;

/**
 * Database schema of a project version: its item type and attributes.
 */
public class Version {
  public static final ItemProxy DB_TYPE = new ItemProxy("types.version");
  public static final Attribute ID = new Attribute(ReferenceAttributes.ID.getId());
  public static final Attribute PROJECT = new Attribute("version.project");
  public static final Attribute NAME = new Attribute("version.name");
  public static final Attribute DESCRIPTION = new Attribute("version.description");
  public static final Attribute RELEASED = new Attribute("version.released");
  public static final Attribute SEQUENCE = new Attribute("version.sequence");
}
