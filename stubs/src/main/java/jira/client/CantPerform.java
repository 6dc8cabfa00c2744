// Stand-in for the host application's "action cannot be performed" signal used by UI actions, written from its callers.
package jira.client;

import java.util.Collection;

public class CantPerform extends RuntimeException {
  public CantPerform(String message) {
    super(message);
  }

  public static void check(boolean condition) {
    if (!condition)
      throw new CantPerform("condition failed");
  }

  public static Object checkNotNull(Object value) {
    if (value == null)
      throw new CantPerform("null");
    return value;
  }

  public static void checkNotEmpty(Collection<?> values) {
    if (values == null || values.isEmpty())
      throw new CantPerform("empty");
  }
}
