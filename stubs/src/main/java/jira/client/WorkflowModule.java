// Stand-in for the host application's feature module WorkflowModule: installing it marks it installed in the container.
package jira.client;

public class WorkflowModule {
  private WorkflowModule() {
  }

  public static void install(ModuleContainer container) {
    container.markInstalled("WorkflowModule");
  }
}
