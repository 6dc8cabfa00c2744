// Stand-in for the host application's thread gates: where a runnable runs (the AWT thread, or a queue of its own).
package jira.client;

import java.awt.EventQueue;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.almworks.util.Collections15;

public abstract class ThreadGate {
  private static final Map<Object, ThreadGate> QUEUES = Collections15.hashMap();

  public static final ThreadGate AWT = new ThreadGate() {
    public void execute(Runnable runnable) {
      if (EventQueue.isDispatchThread())
        runnable.run();
      else
        EventQueue.invokeLater(runnable);
    }
  };

  public abstract void execute(Runnable runnable);

  /**
   * One background queue per key: runnables of the same key run one after another.
   */
  public static synchronized ThreadGate queued(Object key) {
    ThreadGate gate = QUEUES.get(key);
    if (gate == null) {
      final ExecutorService executor = Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
        public Thread newThread(Runnable r) {
          Thread t = new Thread(r, "queue");
          t.setDaemon(true);
          return t;
        }
      });
      gate = new ThreadGate() {
        public void execute(Runnable runnable) {
          executor.execute(runnable);
        }
      };
      QUEUES.put(key, gate);
    }
    return gate;
  }

  /**
   * A queue for long tasks; the same as queued here.
   */
  public static ThreadGate longQueued(Object key) {
    return queued(key);
  }

  /**
   * Runs each runnable on a new daemon thread.
   */
  public static final ThreadGate BACKGROUND = new ThreadGate() {
    public void execute(final Runnable runnable) {
      synchronized (ThreadGate.class) {
        running++;
      }
      Thread thread = new Thread(new Runnable() {
        public void run() {
          try {
            runnable.run();
          } finally {
            synchronized (ThreadGate.class) {
              running--;
              ThreadGate.class.notifyAll();
            }
          }
        }
      }, "background");
      thread.setDaemon(true);
      thread.start();
    }
  };

  private static int running;

  /**
   * Waits up to the time until no runnable of BACKGROUND runs (the host's automation waits so).
   */
  public static void awaitBackground(long millis) {
    long deadline = System.currentTimeMillis() + millis;
    synchronized (ThreadGate.class) {
      while (running > 0 && System.currentTimeMillis() < deadline) {
        try {
          ThreadGate.class.wait(Math.max(1, deadline - System.currentTimeMillis()));
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }

  /**
   * The common queue for long background tasks.
   */
  public static final ThreadGate LONG_QUEUED = longQueued(ThreadGate.class);
}
