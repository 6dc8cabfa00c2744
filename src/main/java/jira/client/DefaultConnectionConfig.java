package jira.client;

/**
 * A connection with the default settings and the given proxy settings.
 */
public class DefaultConnectionConfig extends JiraConnection {
  private final TransportMode mode;

  public DefaultConnectionConfig(TransportMode mode, SystemProxySettings proxySettings) {
    // The proxy settings are applied on top of the default connection settings before the
    // connection is built.
    super(proxySettings.applyTo(ConnectionSettings.DEFAULT));
    this.mode = mode;
  }

  public TransportMode getMode() {
    return mode;
  }
}
