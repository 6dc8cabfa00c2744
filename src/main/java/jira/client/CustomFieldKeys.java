/*
 * Keys for a custom field value: the field's id, a value key, and the values stored as a string
 * array.
 */
package jira.client;

public class CustomFieldKeys extends ConfigBase {
  public static final ConfigKey<String> customFieldIdKey = ConfigKey.stringKey("CUSTOM_FIELD_ID");
  public static final ConfigKey<String> cfvKey = ConfigKey.stringKey("CFV.KEY");
  public static final ConfigKey<String[]> cfvValues = ConfigKey.create("CFV.VALUES", String[].class);
}
