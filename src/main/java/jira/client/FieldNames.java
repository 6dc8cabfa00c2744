package jira.client;

/**
 * Names the connector stores things under in the local database.
 */
public class FieldNames {
  /**
   * The list of a connection's items that sync keeps.
   */
  public static final String SYNC_LIST = "jira.syncList";
}
