// Stand-in for the host application's item as shown in a list or view, written from its callers.
package jira.client;

public interface ItemWrapper {
  /**
   * The connection the item belongs to, or null for a local item.
   */
  Connection getConnection();

  /**
   * The item's value under the class, or null.
   */
  Object getValue(Class key);
}
