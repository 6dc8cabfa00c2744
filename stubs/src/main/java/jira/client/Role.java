// Stand-in for the host application's container role (a typed key for actors), written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

/**
 * Key under which an actor is registered in a ComponentContainer. Roles with the same name are the
 * same role, so a role created again by name finds the actor registered under the first one.
 */
public class Role<T> extends TypedKey<T> {
  private Role(String name, Class<T> actorClass) {
    super(name, actorClass, null);
  }

  public static <T> Role<T> create(String name) {
    return new Role<T>(name, null);
  }

  public static <T> Role<T> create(String name, Class<T> actorClass) {
    return new Role<T>(name, actorClass);
  }

  public static <T> Role<T> create(Class<T> actorClass) {
    return new Role<T>(actorClass.getName(), actorClass);
  }

  public boolean equals(Object obj) {
    return obj instanceof Role && getName().equals(((Role) obj).getName());
  }

  public int hashCode() {
    return getName().hashCode();
  }
}
