/*
 * Background database read that counts the issue items belonging to one connection. It then posts
 * a task to the AWT thread that marks the connection large when the count exceeds
 * JiraConnectionService.LARGE_QUERY_THRESHOLD.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.ReadTransaction;
import com.almworks.items.dp.DPEquals;
import com.almworks.items.dp.DPEqualsIdentified;
import com.almworks.items.util.SyncAttributes;

class CountConnectionIssuesTransaction implements ReadTransaction {
  final JiraConnectionService connection;

  CountConnectionIssuesTransaction(JiraConnectionService connection) {
    this.connection = connection;
  }

  public Object transaction(DBReader reader) {
    long count = reader.query(DPEquals.create(SyncAttributes.CONNECTION, connection.connection.getConnectionItem())
      .c(DPEqualsIdentified.create(DBAttribute.TYPE, ItemTypes.ISSUE))).count();
    // With a threshold of 15, a count of 16 sets the flag and a count of exactly 15 clears it.
    boolean largeQuery = count > JiraConnectionService.LARGE_QUERY_THRESHOLD;
    ThreadGate.AWT.execute(new ApplyLargeQueryFlagTask(this, largeQuery));
    return null;
  }
}
