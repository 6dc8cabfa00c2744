// Stand-in for the host application's task context: carries the cancel flag of the running task.
package jira.client;

public class ComponentContext {
  private volatile Boolean cancelled = Boolean.FALSE;

  /**
   * Boolean.TRUE once the task is cancelled.
   */
  public Boolean getCancelled() {
    return cancelled;
  }

  public Boolean isCancelled() {
    return cancelled;
  }

  public void cancel() {
    cancelled = Boolean.TRUE;
  }

  public Boolean getValue() {
    return cancelled;
  }
}
