/*
 * Tracks which JIRA connections have the remote API marked disabled, storing the flag in each
 * connection's settings under a tracker node. start subscribes one trigger to connection,
 * settings-model and connection-settings changes on the long-queued gate. Each event recounts the
 * disabled connections and shows or hides a balloon notification. The balloon's click action reads
 * warningText and warning, so both fields are package-visible; stop detaches the listeners and
 * discards the balloon.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.DetachComposite;
import org.picocontainer.Startable;

public class RemoteApiTracker implements Startable {
  public static final Role TRACKER_KEY = Role.create(RemoteApiTracker.class);
  private static final String TRACKER_NAME = "jiraRemoteApiTracker";
  private static final String REMOTE_API_DISABLED_KEY = "remoteApiDisabled";

  private final ConnectionManager connections;
  private final MainWindow ui;
  private final DetachComposite detachables = new DetachComposite();
  private final RemoteApiTrackerTrigger trigger = new RemoteApiTrackerTrigger(this);
  /**
   * Guards each read, and the read-then-write in setRemoteApiEnabled, so two callers setting the
   * same value cannot both see a change.
   */
  private final Object lock = new Object();
  NotificationItem warning;
  String warningText;

  public RemoteApiTracker(SyncManager syncManager, MainWindow ui) {
    connections = syncManager.getConnectionManager();
    this.ui = ui;
  }

  public boolean isRemoteApiEnabled(JiraConnection connection) {
    synchronized (lock) {
      return readRemoteApiEnabled(connection);
    }
  }

  private boolean readRemoteApiEnabled(JiraConnection connection) {
    // An absent key reads as false, so a connection counts as enabled until it is explicitly
    // disabled.
    return !connection.getSettings(new String[]{TRACKER_NAME}).getBoolean(REMOTE_API_DISABLED_KEY, false);
  }

  public void setRemoteApiEnabled(JiraConnection connection, boolean remoteApiEnabled) {
    boolean changed;
    synchronized (lock) {
      changed = updateRemoteApiEnabled(connection, remoteApiEnabled);
    }
    // The refresh is queued outside the lock, and only when the stored value actually changed.
    if (changed) {
      ThreadGate.LONG_QUEUED.execute(trigger);
    }
  }

  private boolean updateRemoteApiEnabled(JiraConnection connection, boolean remoteApiEnabled) {
    boolean changed;
    if (readRemoteApiEnabled(connection) != remoteApiEnabled) {
      writeRemoteApiDisabled(connection, remoteApiEnabled);
      changed = true;
    } else {
      changed = false;
    }
    return changed;
  }

  private void writeRemoteApiDisabled(JiraConnection connection, boolean remoteApiEnabled) {
    SettingsNode settings = connection.getSettings(new String[]{TRACKER_NAME});
    if (remoteApiEnabled) {
      // Enabling removes the key instead of writing false, relying on the false default when the
      // value is read.
      settings.remove(REMOTE_API_DISABLED_KEY);
    } else {
      settings.setBoolean(REMOTE_API_DISABLED_KEY, true);
    }
  }

  final void refresh() {
    List disabledConnections = findDisabledConnections();
    updateWarning(disabledConnections);
  }

  private List findDisabledConnections() {
    List disabledConnections = Collections15.arrayList();
    List connections = this.connections.getConnections().getItems();
    for (Iterator ii = connections.iterator(); ii.hasNext();) {
      Connection connection = (Connection) ii.next();
      if (!(connection instanceof JiraConnection))
        continue;
      boolean remoteApiEnabled = isRemoteApiEnabled((JiraConnection) connection);
      if (!remoteApiEnabled) {
        // Collects the user-visible connection names, not ids, for the warning text.
        disabledConnections.add(this.connections.getConnectionName(connection.getId()));
      }
    }
    return disabledConnections;
  }

  private void updateWarning(List disabledConnections) {
    if (disabledConnections.isEmpty()) {
      hideWarning();
    } else {
      showWarning(disabledConnections);
    }
  }

  private void hideWarning() {
    if (warning != null) {
      warning.setVisible(false);
    }
  }

  private void showWarning(List disabledConnections) {
    // Created lazily once and reused; later refreshes only change its text and visibility.
    if (warning == null) {
      warning = Notifications.createBalloon(ui.getComponent(), new RemoteApiWarningAction(this), "JIRA remote API is disabled", null, true);
    }
    String connectionDescription = describeConnections(disabledConnections);
    // warningText is rebuilt before the balloon is shown, so a click reads the text for the
    // current list.
    warningText = buildWarningHtml(connectionDescription);
    warning.setVisible(true);
  }

  private static String buildWarningHtml(String connectionDescription) {
    return String.format("<html><body>"
      + "JIRA has a configuration setting called \"accept remote API calls\" which is turned off %s. <br><br>"
      + "Although JIRA Client is able to work with JIRA without remote API enabled, "
      + "its performance and functionality may be severely impaired. <br><br>"
      + "Please ask your JIRA administrator to enable this option. "
      + "More information about JIRA remote API is available in <a href=\"http://www.atlassian.com/software/jira/docs/v3.6.5/configure.html\">JIRA documentation</a>.",
        connectionDescription);
  }

  private static String describeConnections(List disabledConnections) {
    int s = disabledConnections.size();
    // Holds because updateWarning calls showWarning only for a non-empty list.
    assert s > 0;
    if (s == 1) {
      return String.format("for the connection named \"%s\"", disabledConnections.get(0));
    } else if (s == 2) {
      return String.format("for the connections named \"%s\" and \"%s\"", disabledConnections.get(0), disabledConnections.get(1));
    } else {
      // Three or more names, such as "A", "B" and "C", give: for the connections named "A", "B",
      // and "C".
      StringBuilder sb = new StringBuilder();
      sb.append("for the connections named ");
      for (int i = 0; i < s - 1; i++) {
        sb.append("\"").append((String) disabledConnections.get(i)).append("\", ");
      }
      sb.append("and \"").append((String) disabledConnections.get(s - 1)).append("\"");
      return sb.toString();
    }
  }

  public static String describeDefault() {
    // Fills the connection clause with "by default" instead of naming connections.
    return buildWarningHtml("by default");
  }

  public void start() {
    // Each listener is tied to detachables, so stop removes all three at once.
    connections.addListener(detachables, ThreadGate.LONG_QUEUED, trigger);
    connections.getSettingsModel().addListener(detachables, ThreadGate.LONG_QUEUED, trigger);
    detachables.add(connections.addConnectionListener(ThreadGate.LONG_QUEUED, trigger));
  }

  public void stop() {
    detachables.detach();
    hideWarning();
    // Cleared after hiding so that a later start and refresh build a fresh balloon.
    warning = null;
  }
}
