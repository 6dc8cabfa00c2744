// Stand-in for the host application's settings access: values are read from Java system properties.
package jira.client;

/**
 * Named settings of the application. Missing or unparsable values give the default.
 */
public class Settings {
  private Settings() {
  }

  public static String getProperty(String name) {
    return name == null ? null : System.getProperty(name);
  }

  public static String getString(String name) {
    return getProperty(name);
  }

  public static boolean getBoolean(String name) {
    return getBoolean(name, false);
  }

  public static boolean getBoolean(String name, boolean defaultValue) {
    String value = getProperty(name);
    if (value == null || value.trim().length() == 0)
      return defaultValue;
    return Boolean.parseBoolean(value.trim());
  }

  public static int getInt(String name, int defaultValue) {
    String value = getProperty(name);
    if (value == null)
      return defaultValue;
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * The value kept within [min, max]; the default when the setting is missing.
   */
  public static int getBoundedInt(String name, int min, int max, int defaultValue) {
    int value = getInt(name, defaultValue);
    return Math.max(min, Math.min(max, value));
  }

  public static boolean isEnabled(String name) {
    return getBoolean(name);
  }
}
