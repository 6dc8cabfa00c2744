// Stand-in for the host application's sync listener: the sync scheduler calls the job (start/download with
// the connection) and reports its end (completed/cancelled/error); every callback does nothing unless overridden.
package jira.client;

public interface SyncListener {
  default void start(JiraConnection connection) {
  }

  default void download(JiraFacade facade) {
  }

  default void onCancelled() {
  }

  default void cancel() {
  }

  default void onCompleted(SyncResult result) {
  }

  default void finish(SyncResult result) {
  }

  default void onComplete() {
  }

  default void onSuccess(JiraFacade facade) {
  }

  default void onWarning(SyncWarning warning) {
  }

  default void onError(AuthException error) {
  }

  default void fail(AuthException error) {
  }
}
