// Stand-in for the host application's background task: a named job run for an owner; actors come from the
// container it was created in, and the finished task is handed to its result handler.
package jira.client;

import org.almworks.util.TypedKey;

public abstract class BackgroundTask implements SyncJob {
  private final RoleContainer container;
  private final String name;
  private final ResultHandler resultHandler;
  /**
   * The cancel context of this task's run.
   */
  protected final ComponentContext session = new ComponentContext();

  protected BackgroundTask(RoleContainer container, String name, ResultHandler resultHandler) {
    this.container = container;
    this.name = name;
    this.resultHandler = resultHandler;
  }

  public String getName() {
    return name;
  }

  public Object getActor(TypedKey role) {
    return container == null ? null : container.getComponent(role);
  }

  public OwnerRef getOwnerRef() {
    return null;
  }

  /**
   * Hands the finished task to its result handler.
   */
  protected void deliverResult() {
    if (resultHandler != null)
      resultHandler.invoke(this);
  }

  /**
   * The task's work; returns the ICN of what it committed.
   */
  protected abstract long runOperation(ProgressListener progress);

  /**
   * Runs the task at once on the calling thread, then hands it to its result handler.
   */
  public long execute(ProgressListener progress) {
    long icn = runOperation(progress);
    deliverResult();
    return icn;
  }
}
