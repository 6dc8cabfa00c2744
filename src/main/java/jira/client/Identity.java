package jira.client;

/**
 * Database schema of a status (the loader that fills it is statusLoader): its item type and attributes.
 */
public class Identity {
  /**
   * ID and NAME use the shared "jira:entity." names; the other attributes are under "identity.".
   */
  public static final ItemProxy DB_TYPE = new ItemProxy("jira:types.status");
  public static final Attribute ID = new Attribute("jira:entity.id");
  public static final Attribute NAME = new Attribute("jira:entity.name");
  public static final Attribute DESCRIPTION = new Attribute("identity.description");
  public static final Attribute ICON_URL = new Attribute("identity.iconUrl");
  public static final Attribute ORDER = new Attribute("identity.order");
  public static final Attribute PROJECTS = new Attribute("identity.projects");
}
