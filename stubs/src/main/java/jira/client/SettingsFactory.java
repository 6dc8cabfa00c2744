// Stand-in for the host application's settings factory, written from its callers.
package jira.client;

public class SettingsFactory {
  private SettingsFactory() {
  }

  /**
   * A new empty settings tree.
   */
  public static SettingsNode create() {
    return new SettingsNode();
  }
}
