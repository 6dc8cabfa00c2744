package jira.client;

/**
 * What the last sync pass of a connection left in its item.
 */
public class ConnectionSyncState {
  private final long lastCreatedTime;

  private ConnectionSyncState(long lastCreatedTime) {
    this.lastCreatedTime = lastCreatedTime;
  }

  public static ConnectionSyncState load(ItemValues connection) {
    Long time = (Long) connection.getValue(ConnectionKeys.LAST_CREATED);
    return new ConnectionSyncState(time == null ? 0 : time);
  }

  /**
   * 0 when no issue was seen yet.
   */
  public long getLastCreatedTime() {
    return lastCreatedTime;
  }
}
