// Stand-in for the host application's item-type handle: the item type of one kind of stored entity.
package jira.client;

import com.almworks.items.api.DBItemType;

public class ItemProxy extends DBItemType {
  public ItemProxy(String id) {
    super(id);
  }

  /**
   * The item the proxy stands for in the transaction; a plain proxy stands for the item of its own
   * identified object.
   */
  public Item resolve(Transaction transaction) {
    return transaction.item(transaction.getDatabase().materialize(this));
  }
}
