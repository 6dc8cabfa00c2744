// Stand-in for the host application's model that tells listeners it changed: each listener runs through its thread gate until its lifespan ends.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

public class ChangeModel {
  private final List<Object[]> listeners = Collections15.arrayList();

  public void addListener(Lifespan life, ThreadGate gate, final ChangeListener listener) {
    final Object[] entry = {gate, listener};
    synchronized (listeners) {
      listeners.add(entry);
    }
    life.add(new Detach() {
      public void detach() {
        synchronized (listeners) {
          listeners.remove(entry);
        }
      }
    });
  }

  public void fireChanged() {
    List<Object[]> copy;
    synchronized (listeners) {
      copy = Collections15.arrayList(listeners);
    }
    for (Object[] entry : copy) {
      final ChangeListener listener = (ChangeListener) entry[1];
      ((ThreadGate) entry[0]).execute(new Runnable() {
        public void run() {
          listener.onTrigger();
        }
      });
    }
  }
}
