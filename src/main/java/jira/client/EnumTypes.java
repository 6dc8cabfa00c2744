package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The enumerations of one connection by the item attribute that holds their values.
 */
public class EnumTypes {
  /**
   * Both methods lock this object, so registration and lookup may run on different threads.
   */
  private final Map<ItemAttribute, EnumType> types = Collections15.hashMap();

  /**
   * Registering the same attribute again replaces the earlier type.
   */
  public synchronized void register(ItemAttribute attribute, EnumType type) {
    types.put(attribute, type);
  }

  /**
   * Null when the connection has no such enumeration.
   */
  public synchronized EnumType getEnumType(ItemAttribute attribute) {
    return types.get(attribute);
  }
}
