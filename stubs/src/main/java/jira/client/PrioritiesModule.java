// Stand-in for the host application's feature module PrioritiesModule: installing it marks it installed in the container.
package jira.client;

public class PrioritiesModule {
  private PrioritiesModule() {
  }

  public static void install(ModuleContainer container) {
    container.markInstalled("PrioritiesModule");
  }
}
