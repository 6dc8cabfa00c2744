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

  /**
   * Creates the actor of each registered role in the container, in registration order, from the
   * actors registered there before it.
   */
  public void createActors(ComponentContainer container) {
    Map<TypedKey, Class> copy;
    synchronized (this) {
      copy = Collections15.linkedHashMap();
      copy.putAll(types);
    }
    for (Map.Entry<TypedKey, Class> e : copy.entrySet())
      container.registerActor(e.getKey(), container.instantiate(e.getValue()));
  }
}
