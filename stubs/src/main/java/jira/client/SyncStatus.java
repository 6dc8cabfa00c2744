// Stand-in for the host application's sync result of an item in a sync pass, which the sync stores on the item.
package jira.client;

public enum SyncStatus {
  SKIPPED,
  PENDING,
  DISABLED;

  public static final ColumnKey<SyncStatus> KEY = new ColumnKey<SyncStatus>("sync:status", SyncStatus.class);
}
