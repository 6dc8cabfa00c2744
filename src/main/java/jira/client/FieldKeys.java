/*
 * Declares two config keys: a string field id and an array of field value strings.
 */
package jira.client;

public class FieldKeys extends ConfigBase {

  public static final ConfigKey FIELD_ID_KEY = ConfigKey.stringKey("FIELD_ID");

  public static final ConfigKey FIELD_VALUES_KEY = ConfigKey.create(
      "FIELD.VALUES", String[].class);

}
