package jira.client;

public class LetterMasker {
  /**
   * Replaces all digits with '0', all lowercase letters with 'a' and all uppercase letters with 'A'.
   */
  public static String maskLetters(String input) {
    // A null input throws NullPointerException.
    int length = input.length();
    StringBuilder sb = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      char ch = input.charAt(i);
      // The three ranges do not overlap, so each character changes at most once, e.g. "Ab-9z"
      // becomes "Aa-0a". Non-ASCII letters pass through unchanged.
      ch = mapRange(ch, '0', '9');
      ch = mapRange(ch, 'a', 'z');
      ch = mapRange(ch, 'A', 'Z');
      sb.append(ch);
    }
    return sb.toString();
  }

  /**
   * Given range of two characters A, B: if the arg character is between A and B, returns A.
   * Otherwise, returns the arg character itself.
   */
  public static char mapRange(char arg, char a, char b) {
    assert a < b;
    if (arg < a || arg > b) {
      return arg;
    } else {
      return a;
    }
  }
}
