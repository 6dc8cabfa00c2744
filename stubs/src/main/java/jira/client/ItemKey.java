// Stand-in for the host application's key that names a stored item.
package jira.client;

public interface ItemKey {

  /**
   * The item the key names, or 0 when it names no single item.
   */
  long getItem();
}
