/*
 * Maps nine roles or keys to the classes the type registry should register for them. Most map a
 * type to its own class, but the container role is served by JiraProvider.
 */
package jira.client;

public class TypeRegistrar implements TypeProvider {
  public void registerTypes(TypeRegistry registry) {
    registry.register(JiraContainer.ROLE, JiraProvider.class);
    registry.register(SyncManager.ROLE, SyncManager.class);
    registry.register(RemoteApiTracker.TRACKER_KEY, RemoteApiTracker.class);
    registry.register(JiraConnectionManager.ROLE, JiraConnectionManager.class);
    registry.register(ModuleInstaller.ROLE, ModuleInstaller.class);
    registry.register(ItemStore.ROLE, ItemStore.class);

    registry.register(ReportsFeature.ROLE, ReportsFeature.class);
    registry.register(ExportFeature.ROLE, ExportFeature.class);

    registry.register(IssueLinksFeature.ROLE, IssueLinksFeature.class);
  }
}
