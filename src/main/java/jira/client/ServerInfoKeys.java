/*
 * Keys describing the server: base URL, build date and number, edition and version as text.
 */
package jira.client;

import java.util.Date;

public class ServerInfoKeys extends ConfigBase {
  public static final ConfigKey<String> baseUrl = ConfigKey.stringKey("BASE_URL");
  public static final ConfigKey<Date> buildDate = ConfigKey.create("BUILD_DATE", Date.class);
  public static final ConfigKey<String> buildNumber = ConfigKey.stringKey("BUILD_NUMBER");
  public static final ConfigKey<String> edition = ConfigKey.stringKey("EDITION");
  public static final ConfigKey<String> serverVersion = ConfigKey.stringKey("SERVER.VERSION");
  /**
   * Holds a whole nested ServerTimeKeys group rather than a single value.
   */
  public static final ConfigKey<ServerTimeKeys> serverTimeInfo = ConfigKey.create("SERVER_TIME_INFO", ServerTimeKeys.class);
}
