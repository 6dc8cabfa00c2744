// Stand-in for the host application's feature module FiltersModule: installing it marks it installed in the container.
package jira.client;

public class FiltersModule {
  private FiltersModule() {
  }

  public static void install(ModuleContainer container) {
    container.markInstalled("FiltersModule");
  }
}
