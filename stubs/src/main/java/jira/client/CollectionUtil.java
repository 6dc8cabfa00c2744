// Stand-in for the host application's collection helpers.
package jira.client;

import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;

public class CollectionUtil {
  private CollectionUtil() {
  }

  /**
   * A new set with the elements of both collections.
   */
  public static Set union(Collection a, Collection b) {
    Set result = Collections15.linkedHashSet();
    if (a != null)
      result.addAll(a);
    if (b != null)
      result.addAll(b);
    return result;
  }

  /**
   * A new set with the elements of a that are not in b.
   */
  public static Set subtract(Collection a, Collection b) {
    Set result = Collections15.linkedHashSet();
    if (a != null)
      result.addAll(a);
    if (b != null)
      result.removeAll(b);
    return result;
  }

  /**
   * A new set with the elements of a that are also in b.
   */
  public static Set intersection(Collection a, Collection b) {
    Set result = Collections15.linkedHashSet();
    if (a != null && b != null)
      for (Object o : a)
        if (b.contains(o))
          result.add(o);
    return result;
  }

  public static boolean intersects(Collection a, Collection b) {
    if (a == null || b == null)
      return false;
    for (Object o : a)
      if (b.contains(o))
        return true;
    return false;
  }

  /**
   * The pair (elements of b not in a, elements of a not in b): what was added and what was removed
   * going from a to b.
   */
  public static DateRange split(Collection a, Collection b) {
    return DateRange.create(subtract(b, a), subtract(a, b));
  }

  public static Object first(Collection c) {
    if (c == null || c.isEmpty())
      return null;
    return c.iterator().next();
  }

  public static List toList(Enumeration e) {
    List result = Collections15.arrayList();
    if (e != null)
      while (e.hasMoreElements())
        result.add(e.nextElement());
    return result;
  }

  public static List toList(Iterator it) {
    List result = Collections15.arrayList();
    if (it != null)
      while (it.hasNext())
        result.add(it.next());
    return result;
  }

  /**
   * Compares elements by the keys that the converter gives, in the order of the key comparator.
   */
  public static Comparator keyComparator(final FieldKeyRef key, final Comparator keyOrder) {
    return new Comparator() {
      public int compare(Object o1, Object o2) {
        return keyOrder.compare(key.convert(o1), key.convert(o2));
      }
    };
  }

  /**
   * A converter that gives the same value for anything.
   */
  public static FieldKeyRef constant(final Object value) {
    return new FieldKeyRef() {
      public Object convert(Object o) {
        return value;
      }
    };
  }
}
