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

  /** The property of an item type that tells its items apart (a Constraints.Key). */
  public static final org.almworks.util.TypedKey<Key> key = TypedKey.create("key", Key.class);

  /**
   * Items are the same when the key attributes are equal.
   */
  public static Key of(boolean unique, LinkAttribute... keys) {
    return new Key(unique, java.util.Collections.<LinkAttribute>emptyList(), java.util.Arrays.asList(keys));
  }

  /**
   * Items are matched first by the matchBy attributes, then told apart by the key attributes.
   */
  public static Key of(boolean unique, java.util.List<LinkAttribute> matchBy, LinkAttribute... keys) {
    return new Key(unique, matchBy, java.util.Arrays.asList(keys));
  }

  public static class Key {
    private final boolean unique;
    private final java.util.List<LinkAttribute> matchBy;
    private final java.util.List<LinkAttribute> keys;

    Key(boolean unique, java.util.List<LinkAttribute> matchBy, java.util.List<LinkAttribute> keys) {
      this.unique = unique;
      this.matchBy = matchBy;
      this.keys = keys;
    }

    public boolean isUnique() {
      return unique;
    }

    public java.util.List<LinkAttribute> getMatchBy() {
      return matchBy;
    }

    public java.util.List<LinkAttribute> getKeys() {
      return keys;
    }

    public String toString() {
      return matchBy + "/" + keys;
    }
  }
}
