// Stand-in for the host application's text conversion helpers.
package jira.client;

import java.util.Collection;
import java.util.Iterator;

public class ConversionSettings {
  public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

  /**
   * Converts a value to its text; null stays null.
   */
  public static final FieldKeyRef<String> DEFAULT = new FieldKeyRef<String>() {
    public String convert(Object value) {
      return value == null ? null : String.valueOf(value);
    }
  };

  private ConversionSettings() {
  }

  public static String join(Collection values, String separator) {
    StringBuilder sb = new StringBuilder();
    if (values != null)
      for (Iterator it = values.iterator(); it.hasNext();) {
        if (sb.length() > 0)
          sb.append(separator);
        sb.append(it.next());
      }
    return sb.toString();
  }

  public static String join(Object[] values, String separator) {
    return join(values == null ? null : java.util.Arrays.asList(values), separator);
  }

  public static int toInt(String text, int defaultValue) {
    if (text == null)
      return defaultValue;
    try {
      return Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static String join(Iterable values, String separator) {
    return join(values == null ? null : CollectionUtil.toList(values.iterator()), separator);
  }
}
