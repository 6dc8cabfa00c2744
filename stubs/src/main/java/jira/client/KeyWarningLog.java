// Stand-in for the host application's logging helper that warns once about each unknown key.
package jira.client;

import java.util.Set;
import java.util.logging.Level;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

public class KeyWarningLog {
  private final Level level;
  private final String message;
  private final Set<String> reported = Collections15.hashSet();

  public KeyWarningLog(Level level, String message) {
    this.level = level;
    this.message = message;
  }

  public synchronized void warnMissing(String key, Object... details) {
    if (!reported.add(key))
      return;
    StringBuilder text = new StringBuilder(message).append(": ").append(key);
    for (Object detail : details)
      text.append(' ').append(detail);
    if (level.intValue() >= Level.WARNING.intValue())
      Log.warn(text.toString());
    else
      Log.debug(text.toString());
  }
}
