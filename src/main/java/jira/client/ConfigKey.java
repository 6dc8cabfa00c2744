/*
 * Creates typed configuration keys that all pass one shared static registry to their superclass,
 * so find can later look a key up by the name it was created with.
 */
package jira.client;

import org.almworks.util.TypedKey;
import org.almworks.util.TypedKeyRegistry;

public class ConfigKey<T> extends TypedKey<T> {
  private static final TypedKeyRegistry REGISTRY = new TypedKeyRegistry();

  protected ConfigKey(String name, Class valueClass) {
    super(name, valueClass, REGISTRY);
  }

  public static <T> ConfigKey<T> create(String name, Class<T> valueClass) {
    return new ConfigKey<T>(name, valueClass);
  }

  public static ConfigKey stringKey(String name) {
    return create(name, String.class);
  }

  static ConfigKey integerKey(String name) {
    return create(name, Integer.class);
  }

  public static ConfigKey booleanKey(String name) {
    return create(name, Boolean.class);
  }

  /**
   * Returns whatever the shared registry holds under this name, cast to a raw ConfigKey.
   */
  public static ConfigKey find(String name) {
    return (ConfigKey) REGISTRY.getKey(name);
  }
}
