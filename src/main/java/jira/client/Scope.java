package jira.client;

/**
 * Database schema of a project component (the loader that fills it is componentLoader): its item type and attributes.
 */
public class Scope {
  public static final ItemProxy DB_TYPE = new ItemProxy("jira:types.component");
  /**
   * Takes its id from ReferenceAttributes.ID, so this is the component id that searches send.
   */
  public static final Attribute ID = new Attribute(ReferenceAttributes.ID.getId());
  public static final Attribute PROJECT = new Attribute("jira:entity.project");
  public static final Attribute NAME = new Attribute("jira:component.name");
}
