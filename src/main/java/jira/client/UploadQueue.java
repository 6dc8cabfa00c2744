/*
 * Collects item ids from enqueue into a pending list and drains it on a worker thread in batches,
 * each prepared and sent by an UploadSender. The lock guards pending, stopped and thread. The
 * worker is started lazily and is restarted if items remain as it exits. stop is final: later
 * enqueues are logged and dropped.
 */
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongList;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.DetachComposite;

/**
 * Single thread taking queued items and uploading them in batches
 */
public class UploadQueue {
  private final IssueSource app;
  private final Object lock = new Object();
  private final LongArray pending = new LongArray();
  private final UploadSender sender;
  private final ChangeRetryListener listener = new ChangeRetryListener(this);
  private Detach detach = null;
  private boolean stopped = false;
  private Thread thread = null;

  public UploadQueue(IssueSource app) {
    this.app = app;
    sender = new UploadSender(app.getContext(), this);
    sender.start();
  }

  public IssueSource getApp() {
    return app;
  }

  /**
   * Thread creation is decided under the lock, but the thread start and the listener attach happen
   * outside it. The detach composite is created only once, so the retry listener is attached once
   * until stop.
   */
  private void startThread() {
    DetachComposite useSafe = null;
    Thread start;
    synchronized (lock) {
      if (stopped) {
        DebugLog.warning("Already stopped");
        return;
      }
      if (thread != null)
        return;
      if (detach == null) {
        useSafe = new DetachComposite();
        detach = useSafe;
      }
      start = new Thread(new QueueWorker(this));
      thread = start;
    }
    start.start();
    if (useSafe != null)
      listener.attach(useSafe);
  }

  /**
   * Waits up to one second when idle, so stop is noticed. The batch is copied and pending cleared
   * under the lock, and sending happens outside it, so enqueue is not blocked.
   */
  final void runLoop() {
    try {
      while (true) {
        LongArray batch;
        synchronized (lock) {
          if (stopped)
            break;
          if (pending.isEmpty()) {
            lock.wait(1000L);
            continue;
          }
          batch = LongArray.copy(pending);
          pending.clear();
        }
        sendBatch(batch);
      }
    } catch (InterruptedException e) {
    } finally {
      // Clearing thread before the check lets a later enqueue start a new worker; if items remain
      // and the queue is not stopped, one is started here.
      boolean doStart;
      synchronized (lock) {
        thread = null;
        doStart = !stopped && !pending.isEmpty();
      }
      if (doStart)
        startThread();
    }
  }

  private void sendBatch(LongList batch) {
    app.prepare(sender);
    sender.upload(batch);
  }

  public void enqueue(LongList items) {
    if (items == null || items.isEmpty())
      return;
    synchronized (lock) {
      if (stopped) {
        DebugLog.warning("Upload stopped", items);
        return;
      }
      pending.addAll(items);
      lock.notifyAll();
    }
    startThread();
  }

  /**
   * Interrupting the thread and detaching happen outside the lock.
   */
  public void stop() {
    Thread toStop = null;
    Detach localDetach = null;
    synchronized (lock) {
      stopped = true;
      lock.notifyAll();
      toStop = thread;
      localDetach = detach;
      detach = null;
    }
    if (toStop != null)
      toStop.interrupt();
    if (localDetach != null)
      localDetach.detach();
    sender.dispose();
  }

  /**
   * Goes through the retry listener rather than adding to pending directly.
   */
  public void uploadNow(LongList items) {
    listener.schedule(items);
  }
}
