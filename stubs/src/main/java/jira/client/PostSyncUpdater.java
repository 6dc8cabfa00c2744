// Stand-in for the host application's post-sync hook: the host refreshes its views of the group's items; nothing to refresh here.
package jira.client;

public class PostSyncUpdater {
  private PostSyncUpdater() {
  }

  public static void update(ItemSource source, ItemGroup group) {
  }
}
