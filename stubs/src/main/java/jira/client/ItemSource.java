// Stand-in for the host application's item source (items of one kind), written from its callers.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class ItemSource {
  private final List<Object> items = Collections15.arrayList();

  public ItemSource() {
  }

  public synchronized void add(Object item) {
    items.add(item);
  }

  /**
   * A copy of the items the request accepts, in the order they were added.
   */
  public synchronized List getItems(ItemRequest request) {
    List<Object> result = Collections15.arrayList();
    for (Object item : items) {
      if (request.accepts(item))
        result.add(item);
    }
    return result;
  }

  private Transaction transaction;

  /**
   * A source of the items stored in the transaction's database.
   */
  public ItemSource(Transaction transaction) {
    this();
    this.transaction = transaction;
  }

  public com.almworks.items.api.DBReader reader() {
    return transaction.getDatabase().reader();
  }

  /**
   * The item of the type, or 0 when the database does not know the type.
   */
  public long typeId(com.almworks.items.api.DBItemType type) {
    return reader().findMaterialized(type);
  }

  public ItemEntity item(long item) {
    return new ItemEntity(transaction, item);
  }

  public ItemEntity getItem(long item) {
    return item(item);
  }

  public List items(com.almworks.integers.LongList items) {
    List<ItemEntity> result = Collections15.arrayList();
    for (int i = 0; i < items.size(); i++)
      result.add(item(items.get(i)));
    return result;
  }

  /**
   * The item the group stands for (its connection item).
   */
  public ItemEntity itemsOf(ItemGroup group) {
    return item(group.findItem(reader()));
  }

  public ItemEntity getEntity(long item) {
    return item(item);
  }
}
