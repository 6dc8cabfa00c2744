// Stand-in for the host application's stream helpers: quiet close.
package jira.client;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {
  private StreamUtils() {
  }

  /**
   * Closes the stream, ignoring null and any IOException.
   */
  public static void close(Closeable stream) {
    if (stream == null)
      return;
    try {
      stream.close();
    } catch (IOException e) {
      // ignore
    }
  }
}
