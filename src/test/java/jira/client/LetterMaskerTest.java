/*
 * Checks that maskLetters turns ASCII uppercase letters into A, lowercase into a and digits into
 * 0, and keeps every other character.
 */
package jira.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LetterMaskerTest {
  @Test
  public void masksDigitsAndAsciiLettersByClassAndKeepsTheRest() {
    assertEquals("Aa-0a", LetterMasker.maskLetters("Ab-9z"));
    assertEquals("AAA-00 \u00e9", LetterMasker.maskLetters("XYZ-42 \u00e9"));
  }
}
