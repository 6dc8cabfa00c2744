/*
 * Server time and time zone, both stored as text strings.
 */
package jira.client;

public class ServerTimeKeys extends ConfigBase {
  public static final ConfigKey<String> serverTime = ConfigKey.stringKey("SERVER_TIME");
  public static final ConfigKey<String> serverTimezone = ConfigKey.stringKey("SERVER_TIMEZONE");
}
