package jira.client;

/**
 * Equality of texts as the server keeps them (see StringEquality): a missing text equals an empty
 * one, and surrounding blanks do not count.
 */
class TextEquality {
  static final Equality comparator = new Equality() {
    public boolean areEqual(Object a, Object b) {
      // Values that are not text are compared by their toString, so a number equals its text form.
      return StringEquality.INSTANCE.areEqual(a == null ? null : a.toString(), b == null ? null : b.toString());
    }
  };
}
