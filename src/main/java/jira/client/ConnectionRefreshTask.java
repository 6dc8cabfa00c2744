/*
 * Timer callback that makes the connection service recount its connection's issues in the
 * background.
 */
package jira.client;

class ConnectionRefreshTask implements Runnable {
  final JiraConnectionService owner;

  ConnectionRefreshTask(JiraConnectionService owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.loadIssueCount();
  }
}
