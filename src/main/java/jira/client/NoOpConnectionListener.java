/*
 * Sync listener that JiraConnectionService.watchChanges attaches to the connection's sync state;
 * all four callbacks are empty, so sync events trigger nothing.
 */
package jira.client;

class NoOpConnectionListener implements SyncListener {
  final JiraConnectionService owner;

  NoOpConnectionListener(JiraConnectionService owner) {
    this.owner = owner;
  }

  @Override
  public void onComplete() {
  }

  @Override
  public void onSuccess(JiraFacade err) {
  }

  @Override
  public void onWarning(SyncWarning warning) {
  }

  @Override
  public void onError(AuthException error) {
  }
}
