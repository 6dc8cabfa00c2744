/*
 * Sync listener that also reports the commit number the sync reached.
 */
package jira.client;

public interface LoadResult extends SyncListener {
  long getCommitIcn();
}
