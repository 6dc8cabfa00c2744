package jira.client;

/**
 * Database schema of a resolution (the loader that fills it is resolutionLoader): its item type and attributes.
 */
public class Milestone {
  public static final ItemProxy DB_TYPE = new ItemProxy("jira:types.resolution");
  public static final Attribute ID = new Attribute("jira:entity.id");
  public static final Attribute NAME = new Attribute("jira:entity.name");
  public static final Attribute DESCRIPTION = new Attribute("milestone.description");
  public static final Attribute ORDER = new Attribute("milestone.order");
  public static final Attribute ICON_URL = new Attribute("milestone.iconUrl");
  public static final Attribute PROJECTS = new Attribute("milestone.projects");

  /**
   * The placeholder resolution (id -1, "no resolution"), which no server list holds; null when not stored.
   */
  public static Item getSelected(Transaction tr) {
    // Only finds the placeholder; this never creates it.
    return tr.find(DB_TYPE, ID, Integer.valueOf(-1));
  }
}
