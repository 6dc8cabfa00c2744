// Stand-in for the maker's utility library class org.almworks.util.Log, written from its callers.
package org.almworks.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging front over java.util.logging: debug goes to FINE, warn to WARNING, error to
 * SEVERE. A Throwable given as the message is logged with its stack trace.
 */
public class Log {
  private static final Logger LOGGER = Logger.getLogger("org.almworks.util.Log");

  private final Logger logger;

  private Log(Logger logger) {
    this.logger = logger;
  }

  public static Log get(Class<?> owner) {
    return new Log(Logger.getLogger(owner.getName()));
  }

  public static void debug(Object message) {
    log(Level.FINE, message, null);
  }

  public static void debug(Object message, Throwable e) {
    log(Level.FINE, message, e);
  }

  public static void warn(Object message) {
    log(Level.WARNING, message, null);
  }

  public static void warn(Object message, Throwable e) {
    log(Level.WARNING, message, e);
  }

  public static void error(Object message) {
    log(Level.SEVERE, message, null);
  }

  public static void error(Object message, Throwable e) {
    log(Level.SEVERE, message, e);
  }

  private static void log(Level level, Object message, Throwable e) {
    if (!LOGGER.isLoggable(level))
      return;
    if (e == null && message instanceof Throwable)
      e = (Throwable) message;
    String text = String.valueOf(message);
    if (e != null)
      LOGGER.log(level, text, e);
    else
      LOGGER.log(level, text);
  }
}
