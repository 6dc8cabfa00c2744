/*
 * Scheme keys reuse the common keys: schemeId is the name key, schemeName the long id key and
 * schemeDescription the description key.
 */
package jira.client;

public class SchemeKeys extends ConfigBase {
  public static final ConfigKey<String> schemeId = CommonFieldKeys.nameKey;
  public static final ConfigKey<Long> schemeName = CommonFieldKeys.longIdKey;
  public static final ConfigKey<String> schemeDescription = CommonFieldKeys.descriptionKey;
  public static final ConfigKey<String> schemeType = ConfigKey.stringKey("SCHEME.TYPE");
}
