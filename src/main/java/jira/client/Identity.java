package jira.client;

/**
 * Database schema of a status (the loader that fills it is customFieldLoader): its item type and attributes.
 */
public class Identity {
  public static final ItemProxy DB_TYPE = new ItemProxy("types.identity");
  public static final Attribute ID = new Attribute(ReferenceAttributes.ID.getId());
  public static final Attribute NAME = new Attribute("identity.name");
  public static final Attribute DESCRIPTION = new Attribute("identity.description");
  public static final Attribute ICON_URL = new Attribute("identity.iconUrl");
  public static final Attribute ORDER = new Attribute("identity.order");
  public static final Attribute PROJECTS = new Attribute("identity.projects");
}
