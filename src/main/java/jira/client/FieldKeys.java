package jira.client;

/**
 * Keys for a field's id and its list of values.
 */
public class FieldKeys extends ConfigBase {

  public static final FieldKey FIELD_ID_KEY = FieldKey.stringKey("FIELD_ID");

  public static final FieldKey FIELD_VALUES_KEY = FieldKey.create(
      "FIELD.VALUES", String[].class);

}
