/*
 * Shared configuration keys reused by several key groups, so that a name, description, id or
 * ordering value uses the same key everywhere.
 */
package jira.client;

public class CommonFieldKeys {
  public static final ConfigKey<String> nameKey = ConfigKey.stringKey("NAME");
  public static final ConfigKey<String> descriptionKey = ConfigKey.stringKey("COMMON.DESCRIPTION");
  public static final ConfigKey<Long> longIdKey = ConfigKey.create("LONG_ID", Long.class);
  public static final ConfigKey<String> idKey = ConfigKey.stringKey("ID");
  public static final ConfigKey<Integer> implicitOrderKey = ConfigKey.integerKey("IMPLICIT_ORDER");

  /**
   * Field reference built from the string id key.
   */
  public static final FieldKeyRef<String> idField = ConfigBase.fieldKeyRef(idKey);
}
