// Stand-in for the host application's lookup of actors by role, written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public interface RoleContainer {
  /**
   * The actor registered under the role, or null.
   */
  Object getComponent(TypedKey role);
}
