// Stand-in for the host application's locale helpers.
package jira.client;

import java.util.Locale;

public class Locales {
  private Locales() {
  }

  public static Locale getDefault() {
    return Locale.getDefault();
  }

  /**
   * The locale named like "de" or "en_US", or the default when the text is empty.
   */
  public static Locale parse(String text, Locale defaultLocale) {
    if (text == null || text.trim().length() == 0)
      return defaultLocale;
    String[] parts = text.trim().split("[_-]");
    if (parts.length == 1)
      return new Locale(parts[0]);
    if (parts.length == 2)
      return new Locale(parts[0], parts[1]);
    return new Locale(parts[0], parts[1], parts[2]);
  }
}
