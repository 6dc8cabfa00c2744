// Stand-in for the host application's argument checks, written from its callers.
package jira.client;

public class Checks {
  private Checks() {
  }

  /**
   * The value; throws NullPointerException when it is null.
   */
  public static Object notNull(Object value) {
    if (value == null)
      throw new NullPointerException();
    return value;
  }
}
