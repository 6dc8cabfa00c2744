/*
 * Holds a connection's network settings, set once in the constructor and only read afterwards
 * through getters, so the shared DEFAULT instance can be handed to any caller.
 */
package jira.client;

/**
 * Network settings of a connection: timeouts and an optional HTTP proxy.
 */
public class ConnectionSettings {
  /**
   * The default has no proxy: a null host, port 0 and no proxy login; its socket timeout, 120000,
   * is four times its connect timeout, 30000.
   */
  public static final ConnectionSettings DEFAULT = new ConnectionSettings(30000, 120000, null, 0, null, null);

  private final int connectTimeout;
  private final int socketTimeout;
  private final String proxyHost;
  private final int proxyPort;
  private final String proxyUser;
  private final String proxyPassword;

  public ConnectionSettings(int connectTimeout, int socketTimeout, String proxyHost, int proxyPort, String proxyUser,
    String proxyPassword)
  {
    this.connectTimeout = connectTimeout;
    this.socketTimeout = socketTimeout;
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public int getSocketTimeout() {
    return socketTimeout;
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public int getProxyPort() {
    return proxyPort;
  }

  public String getProxyUser() {
    return proxyUser;
  }

  public String getProxyPassword() {
    return proxyPassword;
  }
}
