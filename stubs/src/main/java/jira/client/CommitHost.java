// Stand-in for the host application's committer of database write steps, written from its callers.
package jira.client;

public interface CommitHost {
  /** The committer of the place, as an action's context offers it. */
  org.almworks.util.TypedKey ROLE = org.almworks.util.TypedKey.create("commitHost");

  void commit(SyncStep step);
}
