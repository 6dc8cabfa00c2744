/*
 * Merges a change to an item's set of linked ids into its current value. It then stores the set's
 * size, plus a flag telling whether the connection's user is in the set.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.util.SyncAttributes;

import java.util.Collections;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

class LinkedIssuesProcessor extends IssueUpdateAdapter {
  private final DBAttribute<Set<Long>> linksAttribute;
  private final DBAttribute<Integer> countAttribute;
  private final DBAttribute<Boolean> flagAttribute;

  LinkedIssuesProcessor(DBAttribute<Set<Long>> linksAttribute, DBAttribute<Integer> countAttribute,
    DBAttribute<Boolean> flagAttribute)
  {
    this.linksAttribute = linksAttribute;
    this.countAttribute = countAttribute;
    this.flagAttribute = flagAttribute;
  }

  public void processLinks(ItemUpdateContext ctx) {
    // The diff from the source's base value to its new value is replayed on the current value. For
    // example, base {1,2}, new {2,3} and current {2,4} give added {3} and removed {1}, so the
    // result is {2,3,4} and the count is 3.
    DateRange<Set<Long>, Set<Long>> changeRange = CollectionDiffs.diff(
      Util.NN(ctx.getSource().getBaseValue(linksAttribute), Collections.<Long>emptySet()),
      Util.NN(ctx.getSource().getNewValue(linksAttribute), Collections.<Long>emptySet()));
    Set<Long> linked = Collections15.hashSet(ctx.getCurrent().getValue(linksAttribute));
    linked.addAll(changeRange.getAdded());
    linked.removeAll(changeRange.getRemoved());
    ctx.setValue(linksAttribute, linked);

    Long connection = findConnectionValue(ctx);
    // The flag is either true or null, never false, and it is also null when the item has no
    // connection.
    ctx.setValue(flagAttribute, connection == null ? null : linked.contains(connection) ? true : null);
    ctx.setValue(countAttribute, linked.size());
  }

  private static Long findConnectionValue(ItemUpdateContext ctx) {
    DBReader reader = ctx.getReader();
    Long connection = reader.getValue(ctx.getItem(), SyncAttributes.CONNECTION);
    if (connection == null) {
      DebugLog.report(ctx.getItem(), "no connection");
      return null;
    }
    return reader.getValue(connection, ConnectionAttributes.USER);
  }
}
