// Stand-in for the host application's helpers reading an editor's property map, written from its callers.
package jira.client;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class ModelUtil {
  public static final TypedKey<Object> CONNECTION = TypedKey.create("connection");
  public static final TypedKey<Long> ITEM = TypedKey.create("item", Long.class);

  /**
   * The connection stored in the map when it is of the given class, otherwise null.
   */
  public static <T> T getConnection(Class<T> connectionClass, PropertyMap store) {
    return store == null ? null : Util.castNullable(connectionClass, store.get(CONNECTION));
  }

  /**
   * The edited item, or 0 when there is none.
   */
  public static long getItemId(PropertyMap store) {
    Long item = store == null ? null : (Long) store.get(ITEM);
    return item != null ? item : 0L;
  }
}
