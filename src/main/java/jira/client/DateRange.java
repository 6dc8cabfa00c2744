package jira.client;

import org.almworks.util.Util;

/**
 * An immutable pair of two values (a date range, a key and its value, an id and a name...).
 * Pairs are equal when both their values are equal, so they can serve as map keys.
 */
public final class DateRange<A, B> {
  private static final FieldKeyRef FIRST_GETTER = new FieldKeyRef() {
    public Object convert(Object value) {
      return value == null ? null : ((DateRange) value).getFirst();
    }
  };

  private final A first;
  private final B second;

  private DateRange(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> DateRange<A, B> create(A first, B second) {
    return new DateRange<A, B>(first, second);
  }

  public static <A, B> DateRange<A, B> of(A first, B second) {
    return new DateRange<A, B>(first, second);
  }

  public A getFirst() {
    return first;
  }

  public B getSecond() {
    return second;
  }

  public A first() {
    return first;
  }

  public B second() {
    return second;
  }

  /**
   * For a date range: the lower bound (the first value).
   */
  public A getEarliest() {
    return first;
  }

  /**
   * For a date range: the upper bound (the second value).
   */
  public B getLatest() {
    return second;
  }

  /**
   * For an upload step state: the attribute list (the first value).
   */
  public A getValues() {
    return first;
  }

  /**
   * For an upload step state: the step counter (the second value).
   */
  public B getCounter() {
    return second;
  }

  /**
   * Converts a pair to its first value.
   */
  @SuppressWarnings("unchecked")
  public static <A> FieldKeyRef<A> firstGetter() {
    return FIRST_GETTER;
  }

  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof DateRange))
      return false;
    DateRange that = (DateRange) o;
    return Util.equals(first, that.first) && Util.equals(second, that.second);
  }

  public int hashCode() {
    return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
  }

  public String toString() {
    return "(" + first + ", " + second + ")";
  }

  /**
   * For a pair of values kept in two fields: the first value.
   */
  public A getStart() {
    return first;
  }

  /**
   * For a pair of values kept in two fields: the second value.
   */
  public B getEnd() {
    return second;
  }

  /**
   * For a difference of two sets (CollectionDiffs.diff): what was added.
   */
  public A getAdded() {
    return first;
  }

  /**
   * For a difference of two sets: what was removed.
   */
  public B getRemoved() {
    return second;
  }
}
