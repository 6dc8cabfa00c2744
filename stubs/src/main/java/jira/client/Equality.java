// Stand-in for the host application's value comparison helper: equality of two values, null-safe.
package jira.client;

import org.almworks.util.Util;

public abstract class Equality {
  /**
   * Values are equal when both are null or equals says so.
   */
  public static final Equality DEFAULT = new Equality() {
    public boolean areEqual(Object a, Object b) {
      return Util.equals(a, b);
    }
  };

  public abstract boolean areEqual(Object a, Object b);

  public static boolean same(Object a, Object b) {
    return DEFAULT.areEqual(a, b);
  }
}
