/*
 * Runs on the AWT thread after CountConnectionIssuesTransaction finishes counting, and copies its
 * large-query result onto the service's connection.
 */
package jira.client;

class ApplyLargeQueryFlagTask implements Runnable {
  final boolean largeQuery;
  final CountConnectionIssuesTransaction owner;

  ApplyLargeQueryFlagTask(CountConnectionIssuesTransaction owner, boolean largeQuery) {
    this.owner = owner;
    this.largeQuery = largeQuery;
  }

  @Override
  public void run() {
    owner.connection.setLargeConnection(largeQuery);
  }
}
