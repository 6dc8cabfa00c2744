// Stand-in for the host application's reference to a stored item, written from its callers.
package jira.client;

public interface ItemRef {
  long getItem();

  /**
   * The item's value under the key, or null.
   */
  Object get(ColumnKey key);

  /**
   * The item the key refers to, or null.
   */
  ItemRef follow(ColumnKey key);

  /**
   * Sets the item's value under the key; null clears it.
   */
  void setValue(ColumnKey key, Object value);

  /**
   * The write transaction the item is read and written in.
   */
  Transaction getTransaction();
}
