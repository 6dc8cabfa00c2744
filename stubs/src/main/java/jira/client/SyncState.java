// Stand-in for the host application's sync state of a local item against the server.
package jira.client;

import com.almworks.items.api.DBAttribute;

public enum SyncState {
  SYNC,
  NEW,
  EDITED,
  DELETED,
  CONFLICT;

  public static final DBAttribute<SyncState> ATTRIBUTE = DBAttribute.create("sys:syncState", SyncState.class);
}
