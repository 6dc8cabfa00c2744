/*
 * Supplies DateFormat instances from application settings, patterns stored on items, and fixed
 * dd/MMM/yy defaults. Settings values are read as "pattern" or "pattern,locale" strings.
 * getAppFormat caches one parsed format, or a miss, per key under the class lock. Every non-null
 * format handed out is a new object (freshly built or cloned), so callers never share an instance.
 */
package jira.client;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

/**
 * @see DateFormatResolver
 */
public class DateFormats2 {
  /**
   * Maps a pattern key to its parsed format, or to null when the property is missing or invalid,
   * so misses are cached too. Read and written only inside the synchronized getAppFormat.
   */
  private static final Map formatCache = Collections15.hashMap();

  private static final String DATE_TIME_PATTERN = "dd/MMM/yy hh:mm a";
  /**
   * Shared templates, only ever cloned and never returned directly.
   */
  private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(DATE_TIME_PATTERN, Locales.getDefault());

  private static final String DATE_PATTERN = "dd/MMM/yy";
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN, Locales.getDefault());

  public static DateFormat forField(ItemSnapshot issue, boolean time) {
    return new DateFormatResolver(issue, time).resolve();
  }

  private static SimpleDateFormat createFormat(String userFormat, Locale locale) {
    return new SimpleDateFormat(userFormat, locale);
  }

  public static DateFormat forIssue(ItemSnapshot issue) {
    ServerInfo metadata = ServerInfo.of(issue);
    // Issue-level format with system properties taking priority; a null server locale falls back
    // to the default locale in resolveFormat.
    return resolveFormat(issue, false, true, metadata.getLocaleOr((Locale) null));
  }

  /**
   * Precedence: the date or datetime default property when withSystemProperties is set; then the
   * item's stored DATE_FORMAT pattern, for date-only formats; then that property as a last resort;
   * then the built-in default. Example: with withTime true the stored pattern is ignored, so with
   * no property set the result is a clone of "dd/MMM/yy hh:mm a".
   */
  static DateFormat resolveFormat(ItemSnapshot issue, boolean withTime, boolean withSystemProperties, Locale defaultLocale) {
    DateFormat propertyFormat = loadProperty(withTime ? "jira.format.datetime.default" : "jira.format.date.default");
    if (withSystemProperties && propertyFormat != null) {
      Log.debug("[JDF] overriding connection-wide date format with application property");
      return propertyFormat;
    }
    String userFormat = issue == null ? null : (String) issue.getValue(FieldFormatAttributes.DATE_FORMAT);
    if (!withTime && userFormat != null)
      return createFormat(userFormat, Util.NN(defaultLocale, Locales.getDefault()));
    if (propertyFormat != null) {
      Log.debug("[JDF] using connection-wide date format from app properties as last resort");
      return propertyFormat;
    }
    DateFormat format = withTime ? DATE_TIME_FORMAT : DATE_FORMAT;
    return (DateFormat) format.clone();
  }

  static synchronized DateFormat getAppFormat(String pattern) {
    DateFormat format = (DateFormat) formatCache.get(pattern);
    if (format != null)
      return (DateFormat) format.clone();
    // containsKey tells a cached miss (key mapped to null) from a key not yet looked up, so a
    // missing property is read from settings only once.
    if (formatCache.containsKey(pattern))
      return null;
    String key = "jira.format." + pattern;
    format = loadProperty(key);
    // The cached instance is never handed out; every caller gets its own copy.
    formatCache.put(pattern, format);
    return format == null ? null : (DateFormat) format.clone();
  }

  private static DateFormat loadProperty(String key) {
    String value = Settings.getString(key);
    if (value != null) {
      Locale locale = Locales.getDefault();
      // The last comma splits an optional locale off the value. Example: "dd.MM.yy,de" gives
      // pattern "dd.MM.yy" and the locale Locales.parse returns for "de", falling back to the
      // default. A value without a comma keeps the default locale.
      int p = value.lastIndexOf(',');
      if (p >= 0) {
        String localeString = value.substring(p + 1);
        value = value.substring(0, p);
        locale = Locales.parse(localeString, locale);
      }
      try {
        return new SimpleDateFormat(value, locale);
      } catch (Exception e) {
        Log.warn("bad format [" + key + "]=[" + value + "]", e);
      }
    }
    return null;
  }
}
