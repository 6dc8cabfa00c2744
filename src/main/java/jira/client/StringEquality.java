package jira.client;

import org.almworks.util.Util;

/**
 * Compares field texts as the server keeps them: a missing text equals an empty one, and surrounding
 * blanks do not count.
 */
class StringEquality {
  static final StringEquality INSTANCE = new StringEquality();

  private StringEquality() {
  }

  boolean areEqual(String a, String b) {
    // null, "" and "  " are all equal, and " a " equals "a".
    return Util.NN(a).trim().equals(Util.NN(b).trim());
  }
}
