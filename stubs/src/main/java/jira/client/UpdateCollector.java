// Stand-in for the host application's write task that persists a sync transaction and reports each written
// item as an event to its target; issues whose write looks wrong are kept as suspicious.
package jira.client;

import java.util.Collection;
import java.util.List;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DBWriter;
import com.almworks.items.api.WriteTransaction;
import com.almworks.items.dp.DPEquals;
import com.almworks.items.util.SyncAttributes;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

public class UpdateCollector implements WriteTransaction<Transaction> {
  private final Transaction transaction;
  private final ItemLookup lookup;
  private final Target target = new Target();
  private Collection<IssueData> suspicious;

  public UpdateCollector(Transaction transaction, ItemLookup lookup) {
    this.transaction = transaction;
    this.lookup = lookup;
  }

  /**
   * The stand-in transaction writes through: each item it changed is reported under the write's ICN,
   * then the issues are checked as stored.
   */
  public Transaction transaction(DBWriter writer) {
    for (Long item : transaction.getChangedItems())
      handle(new ItemEvent(item, writer.getIcn()));
    java.util.Set<String> keys = Collections15.hashSet();
    for (Object o : transaction.getChanged(Issue.DB_TYPE)) {
      Item issue = ItemLookup.load(writer, ((Item) o).getId());
      if (issue.isRemoved() || !looksWrong(writer, issue))
        continue;
      String key = issue.getValue(Issue.KEY);
      if (key == null) {
        DebugLog.warn("Stored issue without key", issue);
        continue;
      }
      if (!keys.add(key))
        continue;
      IssueData data = new IssueData(IssueOrigin.EMPTY);
      data.setValue(IssueField.key, key);
      data.setValue(IssueField.keyId, issue.getValue(Issue.ID));
      if (suspicious == null)
        suspicious = Collections15.arrayList();
      suspicious.add(data);
    }
    return transaction;
  }

  /**
   * An issue stored without its id or key, or whose key another issue of the connection holds too
   * (moved or deleted on the server): it is reloaded by key.
   */
  private boolean looksWrong(DBReader reader, Item issue) {
    String key = issue.getValue(Issue.KEY);
    if (key == null || issue.getValue(Issue.ID) == null)
      return true;
    LongArray same = reader.query(DPEquals.create(Issue.KEY, key)).copyItemsSorted();
    for (int i = 0; i < same.size(); i++) {
      long other = same.get(i);
      if (other != issue.getId() && Util.equals(reader.getValue(other, SyncAttributes.CONNECTION), reader.getValue(issue.getId(), SyncAttributes.CONNECTION))
        && Util.equals(reader.getValue(other, DBAttribute.TYPE), reader.getValue(issue.getId(), DBAttribute.TYPE))
        && !Boolean.TRUE.equals(reader.getValue(other, Transaction.REMOVED)))
        return true;
    }
    return false;
  }

  /**
   * Reports one written item; passes it to the target unless overridden.
   */
  protected void handle(ItemEvent e) {
    getTarget().accept(e);
  }

  public Target getTarget() {
    return target;
  }

  /**
   * The issues to reload, or null when there are none.
   */
  public Collection<IssueData> getSuspiciousIssues() {
    return suspicious;
  }

  /**
   * Receives the item events of the write.
   */
  public static class Target {
    private final List<ItemEvent> events = Collections15.arrayList();

    public synchronized void accept(ItemEvent e) {
      events.add(e);
    }

    public synchronized List<ItemEvent> getEvents() {
      return Collections15.arrayList(events);
    }
  }
}
