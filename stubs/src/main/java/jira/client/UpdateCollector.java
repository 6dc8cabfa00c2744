// Stand-in for the host application's write task that persists a sync transaction and reports each written
// item as an event to its target; issues whose write looks wrong are kept as suspicious.
package jira.client;

import java.util.Collection;
import java.util.List;

import com.almworks.items.api.DBWriter;
import com.almworks.items.api.WriteTransaction;

import org.almworks.util.Collections15;

public class UpdateCollector implements WriteTransaction<Transaction> {
  private final Transaction transaction;
  private final ItemLookup lookup;
  private final Target target = new Target();
  private Collection<IssueData> suspicious;

  public UpdateCollector(Transaction transaction, ItemLookup lookup) {
    this.transaction = transaction;
    this.lookup = lookup;
  }

  public Transaction transaction(DBWriter writer) {
    return transaction;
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
