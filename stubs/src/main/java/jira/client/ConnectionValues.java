// Stand-in for the host application's helper that adds a connection's own values to new item values, written from its callers.
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.util.SyncAttributes;

public class ConnectionValues {
  private ConnectionValues() {
  }

  public static void addTo(MutableItemValues values, Connection connection) {
    values.putValues(SyncAttributes.CONNECTION, LongArray.singleton(connection.getConnectionItem()));
  }
}
