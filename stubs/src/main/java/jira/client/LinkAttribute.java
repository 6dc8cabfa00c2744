// Stand-in for the host application's schema attribute: an attribute of items declared by id and value class, bound to a database attribute through a namespace.
package jira.client;

public class LinkAttribute<T> {
  private final String id;
  private final Class valueClass;
  private final Object scope;

  LinkAttribute(String id, Class valueClass, Object scope) {
    this.id = id;
    this.valueClass = valueClass;
    this.scope = scope;
  }

  public static LinkAttribute<Boolean> bool(String id, MasterAttribute scope) {
    return new LinkAttribute<Boolean>(id, Boolean.class, scope);
  }

  /**
   * A boolean where only true is stored.
   */
  public static LinkAttribute<Boolean> flag(String id, MasterAttribute scope) {
    return new LinkAttribute<Boolean>(id, Boolean.class, scope);
  }

  public static LinkAttribute<String> text(String id, MasterAttribute scope) {
    return new LinkAttribute<String>(id, String.class, scope);
  }

  public static LinkAttribute<Integer> id(String id, MasterAttribute scope) {
    return new LinkAttribute<Integer>(id, Integer.class, scope);
  }

  public static LinkAttribute<Integer> integer(String id, MasterAttribute scope) {
    return new LinkAttribute<Integer>(id, Integer.class, scope);
  }

  /**
   * A reference to another item; the value type says what it may point at (null: any).
   */
  public static LinkAttribute<Long> ref(String id, Object valueType) {
    return new LinkAttribute<Long>(id, Long.class, valueType);
  }

  public static LinkAttribute<java.util.Set> set(String id, MasterAttribute scope) {
    return new LinkAttribute<java.util.Set>(id, java.util.Set.class, scope);
  }

  public static LinkAttribute<java.util.List> list(String id, MasterAttribute scope) {
    return new LinkAttribute<java.util.List>(id, java.util.List.class, scope);
  }

  public String getId() {
    return id;
  }

  public Class getValueClass() {
    return valueClass;
  }

  public Object getScope() {
    return scope;
  }

  public boolean equals(Object obj) {
    return obj instanceof LinkAttribute && id.equals(((LinkAttribute) obj).id);
  }

  public int hashCode() {
    return id.hashCode();
  }

  public String toString() {
    return id;
  }

  /**
   * An attribute holding one value of the class.
   */
  public static LinkAttribute createScalar(String id, Class valueClass, MasterAttribute scope) {
    return new LinkAttribute(id, valueClass, scope);
  }

  /**
   * A reference to items of the master's type.
   */
  public static <T> LinkAttribute<T> createLink(String id, MasterAttribute master) {
    return new LinkAttribute<T>(id, Long.class, master);
  }
}
