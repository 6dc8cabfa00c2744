// Stand-in for the host application's setting names read through Settings.isEnabled.
package jira.client;

public class SettingKeys {
  /**
   * Whether cookies marked secure keep that mark when the session is replayed.
   */
  public static final String SECURE_COOKIES = "jira.http.secure.cookies";
}
