// Stand-in for the host application's debug logging helper: checks and traces go to Log.
package jira.client;

import org.almworks.util.Log;

/**
 * Debug traces and soft assertions. A failed check is logged as a warning and reported to the caller
 * through the return value; nothing is thrown.
 */
public class DebugLog {
  private DebugLog() {
  }

  public static boolean check(boolean condition, Object... details) {
    if (!condition)
      Log.warn("check failed: " + text(details));
    return condition;
  }

  public static boolean assertTrue(boolean condition, Object... details) {
    return check(condition, details);
  }

  public static boolean checkCondition(boolean condition, Object... details) {
    return check(condition, details);
  }

  public static boolean warnUnless(boolean condition, Object... details) {
    return check(condition, details);
  }

  public static Object notNull(Object value, Object... details) {
    check(value != null, details);
    return value;
  }

  /**
   * Returns the value, reporting a null one.
   */
  public static Object create(Object value) {
    return notNull(value, "null value");
  }

  public static void error(Object... details) {
    Log.error(text(details));
  }

  public static void warn(Object... details) {
    Log.warn(text(details));
  }

  public static void warning(Object... details) {
    Log.warn(text(details));
  }

  public static void report(Object... details) {
    Log.warn(text(details));
  }

  public static void info(Object... details) {
    Log.debug(text(details));
  }

  public static void notice(Object... details) {
    Log.debug(text(details));
  }

  public static void log(Object... details) {
    Log.debug(text(details));
  }

  public static void debug(Object... details) {
    Log.debug(text(details));
  }

  private static String text(Object[] details) {
    if (details == null)
      return "null";
    StringBuilder sb = new StringBuilder();
    for (Object d : details) {
      if (sb.length() > 0)
        sb.append(' ');
      if (d instanceof Object[])
        sb.append(text((Object[]) d));
      else
        sb.append(d);
    }
    return sb.toString();
  }
}
