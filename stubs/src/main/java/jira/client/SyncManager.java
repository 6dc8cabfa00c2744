// Stand-in for the host application's container actor SyncManager, known by its role.
package jira.client;

public class SyncManager {
  public static final ComponentRole ROLE = ComponentRole.create(SyncManager.class);
}
