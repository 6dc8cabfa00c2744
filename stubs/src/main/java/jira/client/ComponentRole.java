// Stand-in for the host application's role named after an actor's class, written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public class ComponentRole<T> extends TypedKey<T> {
  private ComponentRole(Class<T> actorClass) {
    super(actorClass.getName(), actorClass, null);
  }

  public static <T> ComponentRole<T> create(Class<T> actorClass) {
    return new ComponentRole<T>(actorClass);
  }

  public boolean equals(Object obj) {
    return obj instanceof ComponentRole && getName().equals(((ComponentRole) obj).getName());
  }

  public int hashCode() {
    return getName().hashCode();
  }
}
