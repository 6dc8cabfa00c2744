// Stand-in for the host application's collection helpers: plain java.util collections.
package jira.client;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionChecks {
  private CollectionChecks() {
  }

  /**
   * Whether the collection has an element at the index (it holds more than index elements).
   */
  public static boolean hasIndex(Collection collection, int index) {
    return collection != null && index >= 0 && collection.size() > index;
  }

  /**
   * The first element in iteration order, or null for a null or empty collection.
   */
  public static Object first(Collection collection) {
    if (collection == null || collection.isEmpty())
      return null;
    if (collection instanceof List)
      return ((List) collection).get(0);
    Iterator ii = collection.iterator();
    return ii.next();
  }
}
