// Stand-in for the host application's lookup of the connection an action's context belongs to, written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public class ContextConnections {
  public static final TypedKey ROLE = TypedKey.create("contextConnection");

  private ContextConnections() {
  }

  /**
   * The connection the context offers (CantPerform where it offers none).
   */
  public static Object find(ActionContext context) {
    return context.getSourceObject(ROLE);
  }
}
