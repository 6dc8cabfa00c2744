/*
 * An ElementFilter that accepts any object passing Class.isInstance for the given class,
 * subclasses included; null is never accepted.
 */
package jira.client;

/**
 * Accepts the instances of a class.
 */
public class InstanceFilter extends ElementFilter {
  private final Class type;

  private InstanceFilter(Class type) {
    this.type = type;
  }

  public static InstanceFilter isInstance(Class type) {
    return new InstanceFilter(type);
  }

  public boolean isAccepted(Object object) {
    return type.isInstance(object);
  }
}
