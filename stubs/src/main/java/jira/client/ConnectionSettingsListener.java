// Stand-in for the host application's listener of changes to a connection's settings.
package jira.client;

public interface ConnectionSettingsListener {
  void onChanged(Connection connection, ConnectionSettings oldSettings, ConnectionSettings newSettings);
}
