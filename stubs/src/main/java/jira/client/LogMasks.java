// Stand-in for the host application's registry of log maskers, written from its callers.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Maskers that every logged line passes through, in the order they were registered.
 */
public class LogMasks {
  private static final List<TextMasker> MASKERS = Collections15.arrayList();

  private LogMasks() {
  }

  public static synchronized void register(TextMasker masker) {
    if (masker != null && !MASKERS.contains(masker))
      MASKERS.add(masker);
  }

  /**
   * The line after all registered maskers.
   */
  public static synchronized String mask(String line) {
    if (line == null)
      return null;
    for (TextMasker masker : MASKERS)
      line = masker.mask(line);
    return line;
  }
}
