/*
 * Gathers issue data through addIssues, then save fetches again from the server those issues that
 * carry a key, stores each fetched issue into the shared transaction, and writes that transaction
 * to the context's database; issues must be added before save is called.
 */
package jira.client;

import com.almworks.items.api.DBResult;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Reloads issues whose first write looked wrong from the server by key, stores them in the
 * transaction and writes it again.
 */
class DeferredIssueLoader {
  private final JiraConnection connector;
  private final Transaction transaction;
  private final ConnectionContext context;
  private final ItemLookup lookup;
  private final List<IssueData> issues = Collections15.arrayList();

  DeferredIssueLoader(JiraConnection connector, Transaction transaction, ConnectionContext context, ItemLookup lookup) {
    this.connector = connector;
    this.transaction = transaction;
    this.context = context;
    this.lookup = lookup;
  }

  public void addIssues(Collection<IssueData> issues) {
    this.issues.addAll(issues);
  }

  public DBResult save() {
    List keys = Collections15.arrayList();
    for (IssueData issue : issues) {
      Object key = issue.getValue(IssueField.key);
      // Issues without a key are skipped, because the fetch asks for issues by key.
      if (key != null)
        keys.add(key);
    }
    // When no issue has a key, nothing is fetched, but the transaction is still written below.
    if (!keys.isEmpty()) {
      List reloaded = IssueFetcher.fetch(connector.getFacade(), keys, true, new ProgressListener(), new ComponentContext());
      for (Iterator it = reloaded.iterator(); it.hasNext();)
        UpdateBatch.store(transaction, (IssueData) it.next(), null);
    }
    return context.getDatabase().write(new PersistTask(transaction, null));
  }
}
