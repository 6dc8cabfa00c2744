/*
 * Finds issues created after a given date, plus any extra issue ids, through a search, then drops
 * those already tied to a database item so that only unknown issues stay pending. Ties come from
 * two places: bindItem records them as items are written, and the background read transaction
 * records the issues this connection already stores. load must run before getPendingIssues returns
 * anything, and a later load runs only for an earlier date than the last one synced.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBPriority;
import com.almworks.items.api.DBQuery;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.ReadTransaction;
import com.almworks.items.dp.DPEquals;
import com.almworks.items.dp.DPEqualsIdentified;
import com.almworks.items.util.SyncAttributes;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;

class ChangedIssuesLoader implements ReadTransaction {
  /**
   * Maps issue id to database item; an issue with an entry here is removed from every pending
   * list.
   */
  private final IntLongMap rebindings = new IntLongMap();
  private final JiraConnection connection;
  private Date dateBound = null;
  private Date syncedDate;
  private List pendingIssues;
  private Set extraKeys;

  public ChangedIssuesLoader(JiraConnection connection) {
    this.connection = connection;
  }

  public Collection getPendingIssues() {
    return pendingIssues != null ? Collections.unmodifiableCollection(pendingIssues) : Collections.emptyList();
  }

  public void load(SyncHelper syncHelper, Date date) {
    if (date == null)
      return;
    // Skips when the last synced date is the same as or later than the asked date. For example,
    // after syncing from 10:00 a request from 11:00 returns at once, while a request from 9:00
    // loads again.
    if (syncedDate != null && (syncedDate.before(date) || syncedDate.equals(date)))
      return;

    // Clamps the date to the bound. With a bound of 8:00, a request from 9:00 searches from 8:00.
    if (dateBound != null && (dateBound.before(date) || dateBound.equals(date)))
      date = dateBound;

    Set keys = buildKeys(date);
    List issues = syncHelper.searchIssues(keys);
    // The search result is copied only when non-empty, because the loops below remove entries; an
    // empty list is never modified.
    if (!issues.isEmpty())
      issues = Collections15.arrayList(issues);

    if (!rebindings.isEmpty()) {
      for (Iterator iterator = issues.iterator(); iterator.hasNext();) {
        IssueData data = (IssueData) iterator.next();
        Integer key = (Integer) data.getValue(IssueField.keyId);
        // Issues without an id are dropped as well as issues that are already bound.
        if (key == null || rebindings.containsKey(key))
          iterator.remove();
      }
    }

    // The synced date is recorded even when nothing was found, so the same date is not searched
    // twice.
    syncedDate = date;
    if (issues.isEmpty())
      pendingIssues = null;
    else {
      pendingIssues = issues;
      // Runs transaction with this object as callback and waits, so pendingIssues is already
      // trimmed when load returns.
      connection.getDatabase().read(DBPriority.BACKGROUND, this).waitForCompletion();
    }
  }

  private Set buildKeys(Date date) {
    Set query = Collections15.hashSet();
    query.add(SearchQueries.createdAfter(date));
    if (extraKeys != null)
      query.add(SearchQueries.forIssueKeys(extraKeys));
    // Both criteria go into one set, and that set is the single element of the returned
    // collection.
    return Collections.singleton(query);
  }

  @Override
  public Object transaction(DBReader r) {
    long conn = connection.getConnectionItem();
    // Restricts the lookup to items of the issue type that belong to this connection, so ids from
    // other connections never match.
    DBQuery query = r.query(DPEquals.create(SyncAttributes.CONNECTION, conn).c(DPEqualsIdentified.create(DBAttribute.TYPE, IssueSchema.TYPE)));
    for (Iterator iterator = pendingIssues.iterator(); iterator.hasNext();) {
      IssueData issue = (IssueData) iterator.next();
      Integer id = (Integer) issue.getValue(IssueField.keyId);
      // A positive item means the issue already exists locally; it is bound and leaves the pending
      // list.
      long showAs = query.query(DPEquals.create(IssueSchema.ID, id)).getItem();
      if (showAs > 0) {
        rebindings.put((int) id, showAs);
        iterator.remove();
      }
    }
    return null;
  }

  public void setDateBound(Date dateBound) {
    this.dateBound = dateBound;
  }

  public void bindItem(int id, long item) {
    // put returns the previous item; a positive value means the id was bound before and must point
    // to the same item.
    long oldItem = rebindings.put(id, item);
    if (oldItem > 0) {
      DebugLog.assertTrue(oldItem == item, "Issue rebinded", id, oldItem, item);
    } else if (pendingIssues != null) {
      for (Iterator iterator = pendingIssues.iterator(); iterator.hasNext();) {
        IssueData data = (IssueData) iterator.next();
        Integer issueId = (Integer) data.getValue(IssueField.keyId);
        if (issueId != null && issueId == id)
          iterator.remove();
      }
    }
  }

  public void setExtraKeys(HashSet extraKeys) {
    this.extraKeys = extraKeys;
  }
}
