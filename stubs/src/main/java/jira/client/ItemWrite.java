// Stand-in for the host application's pending write of one item: resolving it writes the item and gives its id.
package jira.client;

public interface ItemWrite {
  /**
   * Writes the item through the source; the item id, or 0 when it could not be written.
   */
  long resolve(ItemSource source);
}
