/*
 * One listener object that RemoteApiTracker registers with all its event sources; every callback
 * calls refresh, which recomputes the disabled-connection warning from scratch.
 */
package jira.client;

class RemoteApiTrackerTrigger implements Runnable, ChangeListener, ConnectionSettingsListener {
  final RemoteApiTracker owner;

  RemoteApiTrackerTrigger(RemoteApiTracker owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.refresh();
  }

  @Override
  public void onTrigger() {
    owner.refresh();
  }

  public void onChanged(Connection connection, ConnectionSettings oldSettings, ConnectionSettings newSettings) {
    owner.refresh();
  }
}
