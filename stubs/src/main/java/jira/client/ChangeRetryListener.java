// Stand-in for the host application's change listener of the upload queue: it hands the items asked for to the queue; the stand-in database sends no change notices, so attaching only ties it to the queue's run.
package jira.client;

import com.almworks.integers.LongList;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.DetachComposite;

class ChangeRetryListener {
  private final UploadQueue queue;
  private boolean attached;

  ChangeRetryListener(UploadQueue queue) {
    this.queue = queue;
  }

  synchronized void attach(DetachComposite life) {
    attached = true;
    life.add(new Detach() {
      public void detach() {
        synchronized (ChangeRetryListener.this) {
          attached = false;
        }
      }
    });
  }

  synchronized boolean isAttached() {
    return attached;
  }

  /**
   * Uploads the items at once.
   */
  void schedule(LongList items) {
    queue.enqueue(items);
  }
}
