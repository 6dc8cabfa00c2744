// Stand-in for the host application's feature module TimeTrackingModule: installing it marks it installed in the container.
package jira.client;

public class TimeTrackingModule {
  private TimeTrackingModule() {
  }

  public static void install(ModuleContainer container) {
    container.markInstalled("TimeTrackingModule");
  }
}
