// Stand-in for the host application's feature module ResolutionsModule: installing it marks it installed in the container.
package jira.client;

public class ResolutionsModule {
  private ResolutionsModule() {
  }

  public static void install(ModuleContainer container) {
    container.markInstalled("ResolutionsModule");
  }
}
