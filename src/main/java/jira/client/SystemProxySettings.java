package jira.client;

/**
 * The proxy the JVM is told to use (system properties http.proxyHost and http.proxyPort).
 */
public class SystemProxySettings {
  public ConnectionSettings applyTo(ConnectionSettings settings) {
    String host = System.getProperty("http.proxyHost");
    // With no host, or an empty one, the settings are returned unchanged.
    if (host == null || host.length() == 0)
      return settings;
    int port;
    try {
      // A missing port gives 80, and so does a non-numeric one such as "abc".
      port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
    } catch (NumberFormatException e) {
      port = 80;
    }
    // Timeouts and proxy credentials are kept; only the host and port come from the JVM.
    return new ConnectionSettings(settings.getConnectTimeout(), settings.getSocketTimeout(), host, port,
      settings.getProxyUser(), settings.getProxyPassword());
  }
}
