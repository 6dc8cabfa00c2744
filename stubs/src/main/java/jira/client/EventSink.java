// Stand-in for the host application's synchronization log of one session, written from its callers.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class EventSink {
  private final List<SyncEvent> events = Collections15.arrayList();

  public EventSink() {
  }

  public synchronized void addEvents(SyncEvent... added) {
    for (SyncEvent event : added)
      events.add(event);
  }

  public synchronized List<SyncEvent> getEvents() {
    return Collections15.arrayList(events);
  }

  public synchronized void removeEvents(List<SyncEvent> removed) {
    events.removeAll(removed);
  }
}
