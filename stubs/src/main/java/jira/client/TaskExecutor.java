// Stand-in for the host application's sync executor: runs a sync job for a connection.
package jira.client;

public interface TaskExecutor {
  void execute(SyncListener job);
}
