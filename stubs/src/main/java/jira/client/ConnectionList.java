// Stand-in for the host application's list model of the configured connections.
package jira.client;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

public class ConnectionList {
  private final List<Connection> items = Collections15.arrayList();

  synchronized void add(Connection connection) {
    items.add(connection);
  }

  public synchronized List getItems() {
    return Collections15.arrayList(items);
  }

  public Collection copyCurrent() {
    return getItems();
  }
}
