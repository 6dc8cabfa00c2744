// Stand-in for the host application's feature module StatusesModule: installing it marks it installed in the container.
package jira.client;

public class StatusesModule {
  private StatusesModule() {
  }

  public static void install(ModuleContainer container) {
    container.markInstalled("StatusesModule");
  }
}
