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

  public CantPerform() {
    super("cannot perform");
  }

  public static void require(boolean condition) {
    check(condition);
  }

  public static Object requireNotNull(Object value) {
    return checkNotNull(value);
  }

  public static Collection<?> requireNotEmpty(Collection<?> values) {
    checkNotEmpty(values);
    return values;
  }

  public static <T> T requireCast(Class<T> c, Object value) {
    if (!c.isInstance(value))
      throw new CantPerform("not a " + c.getName());
    return c.cast(value);
  }
}
