// Stand-in for the host application's item database facade: an entity item being saved in a write transaction.
package jira.client;

public class ItemEntity extends Item {
  public ItemEntity(Transaction transaction, long id) {
    super(transaction, id);
  }

  /**
   * Whether the entity stands for a stored item.
   */
  public boolean exists() {
    return getId() > 0;
  }

  /**
   * Ends the writes to the entity; the stand-in writes at once, so nothing is left to do.
   */
  public void finish() {
  }
}
