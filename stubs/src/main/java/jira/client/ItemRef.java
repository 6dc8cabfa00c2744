// Stand-in for the host application's reference to a stored item, written from its callers (Item implements it).
package jira.client;

public interface ItemRef {
  long getItem();

  /**
   * The item's value under the key, or null.
   */
  Object get(LinkAttribute key);

  /**
   * The item the key refers to, or null.
   */
  ItemRef follow(LinkAttribute key);

  /**
   * Sets the item's value under the key; null clears it.
   */
  void setValue(LinkAttribute key, Object value);

  /**
   * The write transaction the item is read and written in.
   */
  Transaction getTransaction();

  /**
   * The item's value under the key, or null.
   */
  <T> T getValue(LinkAttribute<T> key);

  /**
   * Same as setValue.
   */
  void putValue(LinkAttribute key, Object value);

  /**
   * The item the key refers to, or null.
   */
  ItemRef getReference(LinkAttribute key);

  /**
   * The item's value of the database attribute, or null.
   */
  <T> T getValue(com.almworks.items.api.DBAttribute attribute);

  /**
   * Sets the item's value of the database attribute; null clears it.
   */
  void setValue(com.almworks.items.api.DBAttribute attribute, Object value);

  /**
   * The item the database attribute refers to, or null.
   */
  ItemRef getReference(com.almworks.items.api.DBAttribute attribute);

  /**
   * The item as a value of its item type: the type's id and the item's values.
   */
  ItemType getType();

  /**
   * Lets the item see the changes of the event; the stand-in item reads and writes the database
   * directly, so there is nothing to attach.
   */
  default void attachChanges(ChangeEvent changes) {
  }
}
