// Stand-in for the host application's feature module QueriesModule: installing it marks it installed in the container.
package jira.client;

public class QueriesModule {
  private QueriesModule() {
  }

  public static void install(ModuleContainer container) {
    container.markInstalled("QueriesModule");
  }
}
