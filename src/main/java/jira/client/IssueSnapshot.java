/*
 * A generic immutable triple with value equality, made only through the static factories because
 * the constructor is private. Equality, hash code and text all use the three values in order, so
 * triples with equal parts behave as one key.
 */
package jira.client;

import org.almworks.util.Util;

/**
 * An immutable triple of values. Triples are equal when all three values are equal.
 */
public final class IssueSnapshot<A, B, C> {
  private final A first;
  private final B second;
  private final C third;

  private IssueSnapshot(A first, B second, C third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  public static <A, B, C> IssueSnapshot<A, B, C> of(A first, B second, C third) {
    return new IssueSnapshot<A, B, C>(first, second, third);
  }

  public A getFirst() {
    return first;
  }

  public B getSecond() {
    return second;
  }

  public C getThird() {
    return third;
  }

  /**
   * Compares the values one by one, in order; the instanceof test ignores type arguments, so
   * triples whose values are equal match whatever their declared types.
   */
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof IssueSnapshot))
      return false;
    IssueSnapshot other = (IssueSnapshot) o;
    return Util.equals(first, other.first) && Util.equals(second, other.second) && Util.equals(third, other.third);
  }

  /**
   * Combines the three hashes with the usual multiplier of 31, counting null as 0, so it agrees
   * with equals; for example, (null, null, null) hashes to 0.
   */
  public int hashCode() {
    int result = first != null ? first.hashCode() : 0;
    result = 31 * result + (second != null ? second.hashCode() : 0);
    result = 31 * result + (third != null ? third.hashCode() : 0);
    return result;
  }

  public String toString() {
    return "(" + first + ", " + second + ", " + third + ")";
  }

  /**
   * The same as of; used for an item record of (item, key, download state).
   */
  public static <A, B, C> IssueSnapshot<A, B, C> create(A item, B key, C state) {
    return of(item, key, state);
  }

  /**
   * These three read the same fields as getFirst, getSecond and getThird.
   */
  public A getKey() {
    return first;
  }

  public B getSummary() {
    return second;
  }

  public C getState() {
    return third;
  }
}
