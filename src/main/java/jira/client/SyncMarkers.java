package jira.client;

/**
 * Markers of sync progress kept in a connection's item.
 */
public class SyncMarkers {
  private SyncMarkers() {
  }

  /**
   * The key of the newest issue seen, or null.
   */
  public static String getLastIssueKey(ItemValues connection) {
    // Read straight from the connection's values; nothing is cached here.
    return (String) connection.getValue(ConnectionKeys.LAST_ISSUE_KEY);
  }
}
