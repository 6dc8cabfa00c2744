// Stand-in for the host application's set of entities of one type in a transaction: reset marks all members removed, add brings one back.
package jira.client;

import java.util.List;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongIterator;

public class ItemSet {
  private final Transaction transaction;
  private final LongArray members;

  ItemSet(Transaction transaction, LongArray members) {
    this.transaction = transaction;
    this.members = members;
  }

  public Transaction getTransaction() {
    return transaction;
  }

  public void reset() {
    for (LongIterator ii : members)
      transaction.getDatabase().setValue(ii.value(), Transaction.REMOVED, Boolean.TRUE);
  }

  public void add(Item item) {
    if (item == null)
      return;
    transaction.getDatabase().setValue(item.getId(), Transaction.REMOVED, null);
    if (!members.contains(item.getId()))
      members.add(item.getId());
  }

  public List<Item> getItems() {
    return transaction.items(members);
  }

  /**
   * Sets the value on every present member, as reset does with removal: members added back are
   * given their own value by the caller.
   */
  public void setRemovedValue(com.almworks.items.api.DBAttribute attribute, Object value) {
    for (LongIterator ii : members)
      transaction.item(ii.value()).setValue(attribute, value);
  }
}
