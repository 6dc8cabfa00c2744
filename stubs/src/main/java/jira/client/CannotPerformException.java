// Stand-in for the host application's refusal of a UI action in its context, written from its callers.
package jira.client;

public class CannotPerformException extends RuntimeException {
  public CannotPerformException() {
  }

  public static void ensure(boolean condition) {
    if (!condition)
      throw new CannotPerformException();
  }

  public static <T> T ensureNotNull(T value) {
    if (value == null)
      throw new CannotPerformException();
    return value;
  }

  public static <T> T ensureCast(Class<T> type, Object value) {
    if (!type.isInstance(value))
      throw new CannotPerformException();
    return type.cast(value);
  }
}
