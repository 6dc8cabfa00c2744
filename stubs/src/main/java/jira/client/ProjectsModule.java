// Stand-in for the host application's feature module ProjectsModule: installing it marks it installed in the container.
package jira.client;

public class ProjectsModule {
  private ProjectsModule() {
  }

  public static void install(ModuleContainer container) {
    container.markInstalled("ProjectsModule");
  }
}
