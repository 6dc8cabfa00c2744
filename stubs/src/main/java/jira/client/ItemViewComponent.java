// Stand-in for the host application's component that shows one item, written from its callers.
package jira.client;

public class ItemViewComponent {
  private final SettingsNode settings;

  public ItemViewComponent(SettingsNode settings) {
    this.settings = settings;
  }

  public SettingsNode getSettings() {
    return settings;
  }
}
