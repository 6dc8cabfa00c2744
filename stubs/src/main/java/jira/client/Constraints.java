// Stand-in for the host application's constraint helpers: casts a constraint by its type key.
package jira.client;

import org.almworks.util.TypedKey;

public class Constraints {
  private Constraints() {
  }

  /**
   * The constraint itself when its type is the key, otherwise null.
   */
  public static Object cast(TypedKey key, Constraint constraint) {
    if (constraint == null || key == null)
      return null;
    return key.equals(constraint.getType()) ? constraint : null;
  }
}
