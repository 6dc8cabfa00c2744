// Stand-in for the host application's feature module EditingModule: installing it marks it installed in the container.
package jira.client;

public class EditingModule {
  private EditingModule() {
  }

  public static void install(ModuleContainer container) {
    container.markInstalled("EditingModule");
  }
}
