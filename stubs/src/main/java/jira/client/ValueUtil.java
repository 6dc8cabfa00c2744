// Stand-in for the host application's wrapping of values shown in lists, written from its callers.
package jira.client;

public class ValueUtil {
  /**
   * The value inside a wrapper, or the object itself.
   */
  public static Object unwrap(Object value) {
    return value instanceof Wrapped ? ((Wrapped) value).getValue() : value;
  }

  public static class Wrapped {
    private final Object value;
    private final String text;

    public Wrapped(Object value, String text) {
      this.value = value;
      this.text = text;
    }

    public Object getValue() {
      return value;
    }

    public String toString() {
      return text;
    }
  }
}
