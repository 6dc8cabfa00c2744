// Stand-in for the host application's sync state of a connection: the listeners told about its sync runs.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class SyncListeners {
  private final List<SyncListener> listeners = Collections15.arrayList();

  public synchronized void addListener(SyncListener listener) {
    listeners.add(listener);
  }

  public synchronized List<SyncListener> getListeners() {
    return Collections15.arrayList(listeners);
  }
}
