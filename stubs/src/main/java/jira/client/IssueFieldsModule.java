// Stand-in for the host application's feature module IssueFieldsModule: installing it marks it installed in the container.
package jira.client;

public class IssueFieldsModule {
  private IssueFieldsModule() {
  }

  public static void install(ModuleContainer container) {
    container.markInstalled("IssueFieldsModule");
  }
}
