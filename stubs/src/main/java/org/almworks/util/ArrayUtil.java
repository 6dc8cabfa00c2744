// Stand-in for the maker's utility library class org.almworks.util.ArrayUtil, written from its callers.
package org.almworks.util;

public class ArrayUtil {
  private ArrayUtil() {
  }

  public static <T> T[] arrayCopy(T[] array) {
    return array == null ? null : array.clone();
  }

  /**
   * Index of the first element equal to the value, or -1; a null array holds nothing.
   */
  public static int indexOf(Object[] array, Object value) {
    if (array == null)
      return -1;
    for (int i = 0; i < array.length; i++)
      if (Util.equals(array[i], value))
        return i;
    return -1;
  }
}
