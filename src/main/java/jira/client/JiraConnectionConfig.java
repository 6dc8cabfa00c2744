package jira.client;

/**
 * The settings of a connection as its query helpers read them.
 */
public class JiraConnectionConfig {
  private final ReadonlyConfiguration configuration;

  public JiraConnectionConfig(ReadonlyConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * The server's base URL, or null when none is configured.
   */
  public String getBaseUrl() {
    if (configuration == null)
      return null;
    // If the setting cannot be read, the URL is treated as not configured, the same as with no
    // configuration.
    try {
      return (String) configuration.getSetting(ConnectionConfig.BASE_URL);
    } catch (ConfigurationException e) {
      return null;
    }
  }
}
