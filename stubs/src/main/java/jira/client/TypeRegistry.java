// Stand-in for the host application's registry that binds container roles to the classes it creates on demand.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class TypeRegistry {
  private final Map<TypedKey, Class> types = Collections15.linkedHashMap();

  public TypeRegistry() {
  }

  public synchronized void register(TypedKey role, Class actorClass) {
    types.put(role, actorClass);
  }

  /**
   * The class bound to the role, or null.
   */
  public synchronized Class getType(TypedKey role) {
    return types.get(role);
  }
}
