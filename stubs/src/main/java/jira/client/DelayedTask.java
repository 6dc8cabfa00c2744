// Stand-in for the host application's delayed task: schedule() runs the task once through the gate after the delay;
// scheduling again before it ran moves it later.
package jira.client;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedTask {
  private static final Timer TIMER = new Timer("DelayedTask", true);
  private final long delay;
  private final ThreadGate gate;
  private final Runnable task;
  private TimerTask pending;

  public DelayedTask(long delay, ThreadGate gate, Runnable task) {
    this.delay = delay;
    this.gate = gate;
    this.task = task;
  }

  public synchronized void schedule() {
    cancel();
    pending = new TimerTask() {
      public void run() {
        gate.execute(task);
      }
    };
    TIMER.schedule(pending, delay);
  }

  public synchronized void cancel() {
    if (pending != null)
      pending.cancel();
    pending = null;
  }
}
