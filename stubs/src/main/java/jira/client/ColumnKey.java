// Stand-in for the host application's column key: a schema attribute of items that lists and problem checks read.
package jira.client;

public class ColumnKey<T> extends LinkAttribute<T> {
  public ColumnKey(String id, Class<T> valueClass) {
    super(id, valueClass, null);
  }

  /**
   * A list column named in the namespace whose values the loader reads.
   */
  public static ColumnKey create(String namespace, String name, ColumnLoader loader) {
    return new ColumnKey(namespace + ":" + name, Object.class);
  }

  /**
   * The column of a schema attribute: the same id, so the same database attribute.
   */
  public static <T> ColumnKey<T> of(LinkAttribute<T> attribute) {
    return new ColumnKey<T>(attribute.getId(), attribute.getValueClass());
  }
}
