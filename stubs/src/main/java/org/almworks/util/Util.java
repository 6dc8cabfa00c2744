// Stand-in for the maker's utility library class org.almworks.util.Util, written from its callers.
package org.almworks.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class Util {
  private Util() {
  }

  /**
   * Never null: the empty string for null.
   */
  public static String NN(String s) {
    return s == null ? "" : s;
  }

  public static <T> T NN(T value, T defaultValue) {
    return value == null ? defaultValue : value;
  }

  public static boolean equals(Object a, Object b) {
    if (a == b)
      return true;
    if (a == null || b == null)
      return false;
    return a.equals(b);
  }

  /**
   * Casts or throws ClassCastException; null stays null.
   */
  public static <T> T cast(Class<T> c, Object object) {
    return c.cast(object);
  }

  /**
   * Casts, or returns null when the object is null or not an instance of the class.
   */
  public static <T> T castNullable(Class<T> c, Object object) {
    if (c == null || !c.isInstance(object))
      return null;
    return c.cast(object);
  }

  public static String lower(String s) {
    return s == null ? null : s.toLowerCase(Locale.US);
  }

  public static String upper(String s) {
    return s == null ? null : s.toUpperCase(Locale.US);
  }

  public static int toInt(String s, int defaultValue) {
    Integer value = toIntOrNull(s);
    return value == null ? defaultValue : value.intValue();
  }

  public static Integer toIntOrNull(String s) {
    if (s == null)
      return null;
    try {
      return Integer.valueOf(s.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public static long toLong(String s, long defaultValue) {
    if (s == null)
      return defaultValue;
    try {
      return Long.parseLong(s.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * Hash code of the elements taken as a set: the sum of the element hashes, duplicates counted once,
   * so order does not matter.
   */
  public static int setHashCode(Collection<?> collection) {
    if (collection == null)
      return 0;
    int result = 0;
    Collection<?> distinct = collection instanceof java.util.Set ? collection : new java.util.HashSet<Object>(collection);
    for (Iterator<?> it = distinct.iterator(); it.hasNext();) {
      Object o = it.next();
      result += o == null ? 0 : o.hashCode();
    }
    return result;
  }
}
