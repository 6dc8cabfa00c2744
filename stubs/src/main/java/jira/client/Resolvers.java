// Stand-in for the host application's helpers of value resolvers, written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;

import org.almworks.util.TypedKey;

public class Resolvers {
  private Resolvers() {
  }

  /**
   * The attribute with the item id stored under the key, or null when none is stored.
   */
  public static DateRange resolve(ValueHolder holder, TypedKey key, DBAttribute attribute) {
    Object id = holder.get(key);
    return id == null ? null : DateRange.create(attribute, id);
  }
}
