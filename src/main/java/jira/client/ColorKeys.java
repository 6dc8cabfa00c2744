/*
 * Extends the project context keys with one string key, COLOR.
 */
package jira.client;

public class ColorKeys extends ProjectContextKeys {
  public static final ConfigKey<String> colorKey = ConfigKey.stringKey("COLOR");
}
