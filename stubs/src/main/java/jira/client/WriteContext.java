// Stand-in for the host application's context of a database write, written from its callers.
package jira.client;

public class WriteContext {
  private final Transaction transaction;

  public WriteContext(Transaction transaction) {
    this.transaction = transaction;
  }

  /**
   * The item, writable in this context.
   */
  public Item forItem(long item) {
    return transaction.item(item);
  }
}
