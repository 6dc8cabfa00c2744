/*
 * Runs one synchronization pass against a connection and records how that pass ended. start stores
 * the connector in the shared context and builds an IssueBatch for the subclass's perform. When
 * perform returns, start keeps the batch's last commit number as the result. Each of the three
 * listener callbacks reports to the progress, then sets the outcome flag only if it is still
 * unset, so whichever of cancel, completion or error arrives first decides isSuccessful.
 * getCommitIcn passes any recorded error to maybeThrow before returning that number.
 */
package jira.client;

import java.util.concurrent.atomic.AtomicReference;

import org.almworks.util.ExceptionUtil;

abstract class AbstractSyncTask implements SyncListener, LoadResult {
  /**
   * Null until a callback settles it. After that it holds true or false for good, because
   * compareAndSet(null, ...) ignores later callbacks.
   */
  private final AtomicReference<Boolean> pending = new AtomicReference<Boolean>(null);
  private final Progress progress;
  private final DataStore store;
  private final ConnectionContext context;
  private long result = 0L;
  private AuthException error;
  private final ItemLookup lookup;

  AbstractSyncTask(Progress progress, ConnectionContext context, DataStore store, ItemLookup lookup) {
    this.progress = progress;
    this.store = store;
    this.context = context;
    this.lookup = lookup;
  }

  @Override
  public void start(JiraConnection connector) {
    context.setConnector(connector);
    IssueBatch action = new IssueBatch(connector, context, lookup);
    perform(action);
    // Stays 0 when no process call on the batch reached a successful positive commit.
    result = action.getLastCommit();
  }

  protected abstract void perform(IssueBatch action);

  @Override
  public void onCancelled() {
    progress.setFailure("Cancelled");
    pending.compareAndSet(null, false);
  }

  @Override
  public void onCompleted(SyncResult r) {
    progress.setDone();
    pending.compareAndSet(null, r.getSuccess());
  }

  @Override
  public void onError(AuthException exception) {
    progress.setFailure(exception.getDescription());
    // Kept so that getCommitIcn can hand it to maybeThrow later.
    error = exception;
    DebugLog.warning(new Object[]{exception});
    pending.compareAndSet(null, false);
  }

  protected AuthException getError() {
    return error;
  }

  protected Progress getProgress() {
    return progress;
  }

  protected DataStore getStore() {
    return store;
  }

  protected boolean isSuccessful() {
    return Boolean.TRUE.equals(pending.get());
  }

  @Override
  public long getCommitIcn() {
    ExceptionUtil.maybeThrow(getError());
    return result;
  }
}
