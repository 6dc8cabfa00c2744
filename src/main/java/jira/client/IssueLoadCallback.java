/*
 * Wraps a result handler. When an IssueLoadTask finishes, it passes the fetched issue ids on to
 * that handler.
 */
package jira.client;

import com.almworks.integers.IntList;

import org.almworks.util.Util;

class IssueLoadCallback implements ResultHandler {
  final ResultHandler delegate;

  IssueLoadCallback(ResultHandler delegate) {
    this.delegate = delegate;
  }

  public void handleResult(SyncJob result) {
    // If the result is not an IssueLoadTask, op is null. DebugLog.check reports it, and the
    // delegate receives null ids instead of an exception being thrown.
    IssueLoadTask op = Util.castNullable(IssueLoadTask.class, result);
    DebugLog.check(op != null, result);
    IntList ids = op != null ? op.operation.getResultIds() : null;
    delegate.invoke(ids);
  }

  @Override
  public void invoke(Object o) {
    handleResult((SyncJob) o);
  }

  /**
   * Results arrive through invoke; an argument map carries nothing for this callback.
   */
  public void accept(java.util.Map args) {
  }
}
