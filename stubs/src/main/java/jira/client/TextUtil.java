// Stand-in for the host application's text helpers, written from its callers.
package jira.client;

public class TextUtil {
  /**
   * Replaces every line break (CR LF, CR or LF) with the separator.
   */
  public static String convertLineSeparators(String text, String separator) {
    if (text == null)
      return null;
    return text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", separator);
  }
}
