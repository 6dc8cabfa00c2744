/*
 * Base background task whose subclasses build a LoadResult. The task runs that result through the
 * issue source's executor and returns its commit number. It also exposes the issue source as its
 * owner and owner reference.
 */
package jira.client;

abstract class SyncTask extends BackgroundTask {
  private final IssueSource context;

  public SyncTask(String taskName, IssueSource context, ResultHandler resultProcessor) {
    super(context.getTaskContext(), taskName, resultProcessor);
    this.context = context;
  }

  /**
   * The subclass builds the operation, the context's executor runs it, and the operation's commit
   * icn becomes the result.
   */
  protected long runOperation(ProgressListener pl) {
    LoadResult loadResult = createOperation(pl);
    context.getExecutor().execute(loadResult);
    return loadResult.getCommitIcn();
  }

  public IssueSource getContext() {
    return context;
  }

  public ResultState resultFor(long key, Integer priority) {
    // Returns DEFAULT for every key and priority.
    return ResultState.DEFAULT;
  }

  protected abstract LoadResult createOperation(ProgressListener pl);

  public TaskOwner getOwner() {
    return getContext();
  }

  @Override
  public OwnerRef getOwnerRef() {
    return getContext();
  }
}
