package jira.client;

import java.util.Map;

import org.almworks.util.TypedKey;

/**
 * Keys of a custom field definition held as a map.
 */
public class FieldMapKeys {
  /** The custom field type key, e.g. "com.atlassian.jira.plugin.system.customfieldtypes:float". */
  public static final TypedKey<String> KEY = TypedKey.create("key", String.class);
  /** How the field type is bound locally. */
  public static final TypedKey<Map> BINDING = TypedKey.create("binding", Map.class);

  /**
   * Holds only the two keys; there are no instances.
   */
  private FieldMapKeys() {
  }
}
