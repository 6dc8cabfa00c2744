// Stand-in for the host application's setting names used by the connector.
package jira.client;

public class SettingNames {
  /**
   * Character encoding of requests and pages when the server does not name one.
   */
  public static final String ENCODING = "jira.encoding";

  private SettingNames() {
  }
}
