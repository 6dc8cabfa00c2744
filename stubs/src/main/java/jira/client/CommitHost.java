// Stand-in for the host application's committer of database write steps, written from its callers.
package jira.client;

public interface CommitHost {
  void commit(SyncStep step);
}
