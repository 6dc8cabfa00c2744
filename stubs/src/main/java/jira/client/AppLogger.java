// Stand-in for the host application's per-class logger.
package jira.client;

import java.util.logging.Logger;

public class AppLogger {
  private final Logger logger;

  private AppLogger(Logger logger) {
    this.logger = logger;
  }

  public static AppLogger forClass(Class c) {
    return new AppLogger(Logger.getLogger(c.getName()));
  }
}
