package jira.client;

/**
 * Names the connector stores things under in the local database.
 */
public class FieldNames {
  /**
   * The list of a connection's items that sync keeps.
   */
  public static final String SYNC_LIST = "jira.syncList";

  /**
   * The field item of the server field id (as forms name fields).
   */
  public static ItemType byId(String fieldId) {
    // Each call builds a new item, carrying the field id under FieldKeys2.name.
    return new MasterAttribute(FieldKeys2.type).with(FieldKeys2.name, fieldId);
  }
}
