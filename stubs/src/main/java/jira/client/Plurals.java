// Stand-in for the host application's English wording helpers.
package jira.client;

public class Plurals {
  private Plurals() {
  }

  /**
   * "1 error", "2 errors".
   */
  public static String pluralize(String noun, int count) {
    return count + " " + noun(noun, count);
  }

  /**
   * The noun alone, in plural unless the count is one.
   */
  public static String noun(String noun, int count) {
    if (count == 1 || noun == null || noun.length() == 0)
      return noun;
    if (noun.endsWith("s") || noun.endsWith("x") || noun.endsWith("ch") || noun.endsWith("sh"))
      return noun + "es";
    return noun + "s";
  }

  public static String capitalize(String s) {
    if (s == null || s.length() == 0)
      return s;
    return Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }
}
