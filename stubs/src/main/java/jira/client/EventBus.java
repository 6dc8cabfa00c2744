// Stand-in for the host application's event bus: events posted by sync runs, kept for its listeners.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class EventBus {
  private final List<Object> events = Collections15.arrayList();

  public synchronized void post(Object event) {
    events.add(event);
  }

  public synchronized List<Object> getEvents() {
    return Collections15.arrayList(events);
  }
}
