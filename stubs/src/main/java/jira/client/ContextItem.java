// Stand-in for the host application's item an action's context offers (a node, a row), written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public interface ContextItem {
  TypedKey ROLE = TypedKey.create("contextItem");

  /**
   * The item seen as the given type, or null.
   */
  <T> T getAdapter(Class<T> type);
}
