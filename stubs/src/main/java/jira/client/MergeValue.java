// Stand-in for the host application's value of one field in a merge (local against server), written from its callers.
package jira.client;

public interface MergeValue {
  /**
   * The item the value belongs to.
   */
  long getItem();

  boolean isConflict();

  boolean isResolved();

  void commit(CommitContext context);
}
