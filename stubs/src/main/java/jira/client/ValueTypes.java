// Stand-in for the host application's value types of reference attributes.
package jira.client;

public class ValueTypes {
  private static final Object ANY = "any";

  private ValueTypes() {
  }

  /**
   * A reference that may point at an item of any type.
   */
  public static Object any() {
    return ANY;
  }
}
