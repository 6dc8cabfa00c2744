package jira.client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the dates of JIRA's XML views, such as "Mon, 3 Jan 2011 12:34:56 +0300". Month and day
 * names are read in the feed's locale first and then in English.
 */
public class DateParser {
  private static final String[] PATTERNS = {"EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z"};

  private DateParser() {
  }

  /**
   * @return the date, or null when the text is empty or has no known form
   */
  public static Date parse(String text, Locale locale) {
    if (text == null)
      return null;
    text = text.trim();
    if (text.length() == 0)
      return null;
    Locale[] locales = locale == null || Locale.US.equals(locale) ? new Locale[] {Locale.US} : new Locale[] {locale, Locale.US};
    for (String pattern : PATTERNS) {
      for (Locale l : locales) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, l);
        format.setLenient(false);
        try {
          return format.parse(text);
        } catch (ParseException e) {
          // try the next form
        }
      }
    }
    return null;
  }

  public static Date parseDate(String text, Locale locale) {
    return parse(text, locale);
  }
}
