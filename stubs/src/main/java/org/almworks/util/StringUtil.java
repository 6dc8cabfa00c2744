// Stand-in for the maker's utility library class org.almworks.util.StringUtil, written from its callers.
package org.almworks.util;

import java.util.Collection;
import java.util.Iterator;

public class StringUtil {
  public static final String LOCAL_LINE_SEPARATOR = System.getProperty("line.separator", "\n");

  private StringUtil() {
  }

  /**
   * Joins the elements' string forms with the separator, e.g. [a, b] and ", " give "a, b".
   */
  public static String implode(Collection<?> elements, String separator) {
    if (elements == null)
      return "";
    StringBuilder result = new StringBuilder();
    for (Iterator<?> it = elements.iterator(); it.hasNext();) {
      result.append(String.valueOf(it.next()));
      if (it.hasNext())
        result.append(separator);
    }
    return result.toString();
  }

  public static String repeatCharacter(char c, int count) {
    if (count <= 0)
      return "";
    StringBuilder result = new StringBuilder(count);
    for (int i = 0; i < count; i++)
      result.append(c);
    return result.toString();
  }

  /**
   * The part before the last occurrence of the separator, or the whole string when it does not occur.
   */
  public static String substringBeforeLast(String s, String separator) {
    if (s == null || separator == null || separator.length() == 0)
      return s;
    int pos = s.lastIndexOf(separator);
    return pos < 0 ? s : s.substring(0, pos);
  }
}
