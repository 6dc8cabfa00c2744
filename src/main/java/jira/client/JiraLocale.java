/*
 * Reads the jira.locale property once, when the class loads, and parses it into the default
 * locale; Locale.US is used when the property is absent.
 */
package jira.client;

import java.util.Locale;

import org.almworks.util.Log;
import org.almworks.util.Util;

/**
 * Locale configured by the jira.locale property.
 */
public class JiraLocale {
  private static final Locale DEFAULT_LOCALE = loadDefaultLocale();

  private static Locale loadDefaultLocale() {
    String x = Settings.getProperty("jira.locale");
    if (x == null)
      return Locale.US;
    return parseLocale(x, Locale.US);
  }

  public static Locale getDefaultLocale() {
    return DEFAULT_LOCALE;
  }

  public static Locale parseLocale(String spec, Locale defaultLocale) {
    Locale locale = defaultLocale;
    // An empty spec keeps the default. Otherwise the text before the first underscore becomes the
    // lower-cased language and the rest the upper-cased country, so pt_br gives pt_BR. Any
    // exception is logged and the default is kept.
    if (spec.length() > 0) {
      int pos = spec.indexOf('_');
      try {
        if (pos < 0)
          locale = new Locale(Util.lower(spec));
        else
          locale = new Locale(Util.lower(spec.substring(0, pos)), Util.upper(spec.substring(pos + 1)));
      } catch (Exception e) {
        Log.warn(e);
      }
    }
    return locale;
  }
}
