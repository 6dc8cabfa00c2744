package jira.client;

/**
 * Told the outcome of the remote API check that a full sync runs first.
 */
public interface RemoteApiListener {
  /**
   * The role of this interface, made from its class.
   */
  Role ROLE = Role.create(RemoteApiListener.class);

  void onRemoteApiChecked(IssueSource source, boolean enabled);
}
