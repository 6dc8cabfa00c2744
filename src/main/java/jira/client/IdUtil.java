package jira.client;

/**
 * Ids of JIRA entities arrive as text.
 */
class IdUtil {
  /**
   * The integer id in the text (surrounding blanks ignored), or null when there is none.
   */
  static Integer parseId(String text) {
    if (text == null)
      return null;
    try {
      // " 42 " gives 42. "", "12a" and numbers beyond the int range give null.
      return Integer.valueOf(text.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
