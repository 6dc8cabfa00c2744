// Stand-in for the host application's term substitution in UI texts, written from its callers.
package jira.client;

public class Terms {
  /**
   * Replaces each "$(app.term.X)" with X.
   */
  public static String resolve(String text) {
    if (text == null)
      return null;
    return text.replaceAll("\\$\\(app\\.term\\.([^)]*)\\)", "$1");
  }

  /**
   * Same as resolve.
   */
  public static String expand(String text) {
    return resolve(text);
  }
}
