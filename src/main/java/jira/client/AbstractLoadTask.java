/*
 * Runs one download for the sync executor. The facade is attached to the sync context, an
 * UpdateBatch is built over it, and the subclass's load fills the batch. The task records either
 * that it finished or the AuthException it met, which is also passed to the error sink when there
 * is one.
 */
package jira.client;

import org.almworks.util.ExceptionUtil;

/**
 * A download run by the sync executor: it loads issues through the connection's facade into an
 * UpdateBatch, and keeps the error or the fact that it finished.
 */
public abstract class AbstractLoadTask implements LoadResult {
  private final ProgressListener listener;
  private final SyncContext syncContext;
  private final ComponentContext context;
  private final ErrorSink errorSink;
  /**
   * The volatile fields make the values written in download visible to threads that read them
   * afterwards.
   */
  private volatile boolean finished;
  private volatile AuthException error;
  private volatile long commitIcn;

  protected AbstractLoadTask(ProgressListener listener, SyncContext syncContext, ComponentContext context, ErrorSink errorSink) {
    this.listener = listener;
    this.syncContext = syncContext;
    this.context = context;
    this.errorSink = errorSink;
  }

  protected abstract void load(UpdateBatch batch);

  @Override
  public void download(JiraFacade facade) {
    syncContext.attach(facade);
    UpdateBatch batch = new UpdateBatch(facade, syncContext, errorSink);
    try {
      load(batch);
      finished = true;
    } catch (AuthException e) {
      error = e;
      if (errorSink != null)
        errorSink.report(e);
    } finally {
      // The finally block runs even when load throws something other than AuthException. So the
      // batch's last commit is always recorded and the listener is always told the run ended.
      commitIcn = batch.getLastCommit();
      listener.finish();
    }
  }

  protected ProgressListener getListener() {
    return listener;
  }

  protected ComponentContext getContext() {
    return context;
  }

  protected AuthException getError() {
    return error;
  }

  protected boolean hasResult() {
    return finished;
  }

  @Override
  public long getCommitIcn() {
    // A stored AuthException is rethrown here, so callers never get a commit number from a failed
    // download.
    ExceptionUtil.maybeThrow(error);
    return commitIcn;
  }
}
