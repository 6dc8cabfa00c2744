// Stand-in for the maker's item database library (com.almworks.items.util): unchecked attribute helpers, written from its callers.
package com.almworks.items.util;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

public class BadUtil {
  private BadUtil() {
  }

  /**
   * The attribute itself when it holds one scalar of the class, otherwise null.
   */
  @SuppressWarnings("unchecked")
  public static <T> DBAttribute<T> castScalar(Class<T> scalarClass, DBAttribute<?> attribute) {
    if (attribute == null || attribute.getComposition() != DBAttribute.ScalarComposition.SCALAR)
      return null;
    if (attribute.getScalarClass() != scalarClass)
      return null;
    return (DBAttribute<T>) attribute;
  }

  /**
   * The attribute that the item stands for, or null when the item is null or stands for none.
   */
  public static DBAttribute getAttribute(DBReader reader, Long item) {
    return item == null || item <= 0 ? null : reader.getAttribute(item);
  }

  /**
   * The item type that the item stands for, or null.
   */
  public static com.almworks.items.api.DBItemType getItemType(DBReader reader, Long item) {
    if (item == null || item <= 0)
      return null;
    Object object = reader.getObject(item);
    return object instanceof com.almworks.items.api.DBItemType ? (com.almworks.items.api.DBItemType) object : null;
  }

  /**
   * The attribute itself when it holds a collection, otherwise null.
   */
  public static DBAttribute castSetAttribute(Class elementClass, DBAttribute attribute) {
    return attribute != null && java.util.Collection.class.isAssignableFrom(attribute.getValueClass()) ? attribute : null;
  }
}
