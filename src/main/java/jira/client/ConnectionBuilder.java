/*
 * Turns a stored connection configuration into a ready JIRA client in two steps. create validates
 * and normalizes the URL, reads the credentials and auto-login flag, and takes proxy and auth
 * settings from the role container. buildClient then uses those captured values to construct and
 * configure a JiraFacade. The builder keeps no other state, so each call to buildClient makes a
 * new client from the same values.
 */
package jira.client;

import java.net.MalformedURLException;

public class ConnectionBuilder {
  public static final ComponentRole ROLE = ComponentRole.create(ConnectionBuilder.class);

  private final String url;
  private final String username;
  private final String password;
  private final String identifier;
  private final boolean autoLogin;
  private final int timeout;
  private final ProxySettings proxySettings;
  private final AuthSettings authSettings;
  private final SessionSettings sessionSettings;
  private final CacheSettings cacheSettings;

  private ConnectionBuilder(String url, String username, String password, String clientId, boolean autoLogin, int timeoutSec,
    ProxySettings proxySettings, AuthSettings authSettings, SessionSettings sessionSettings, CacheSettings cacheSettings)
  {
    this.url = url;
    this.username = username;
    this.password = password;
    this.identifier = clientId;
    this.autoLogin = autoLogin;
    this.timeout = timeoutSec;
    this.proxySettings = proxySettings;
    this.authSettings = authSettings;
    this.sessionSettings = sessionSettings;
    this.cacheSettings = cacheSettings;
  }

  /**
   * Throws ConfigurationException when the configured URL is null or blank, or when normalization
   * reports it malformed; the second message includes the raw URL. When the configuration says not
   * to use credentials, both username and password are null whatever the configuration holds for
   * them.
   */
  public static ConnectionBuilder create(ReadonlyConfiguration cfg, RoleContainer roleMap, int timeoutSec, SessionSettings sessionSettings, CacheSettings cacheSettings) {
    String url = ConnectionConfig.getUrl(cfg);
    if (url == null || url.trim().length() == 0)
      throw new ConfigurationException("empty URL");
    try {
      url = FieldKeyUtil.normalizeServerUrl(url);
    } catch (MalformedURLException e) {
      throw new ConfigurationException("bad URL [" + url + "]", e);
    }
    // Looked up once here, so every client built by this builder receives the same proxy and auth
    // settings objects.
    ProxySettings proxySettings = (ProxySettings) roleMap.getComponent(ProxySettings.ROLE);
    AuthSettings authSettings = (AuthSettings) roleMap.getComponent(AuthSettings.ROLE);
    final boolean anonymous = !ConnectionConfig.isUseCredentials(cfg);
    String username = anonymous ? null : ConnectionConfig.getUsername(cfg);
    String password = anonymous ? null : ConnectionConfig.getPassword(cfg);
    return new ConnectionBuilder(url, username, password, JiraContainer.getClientId(), ConnectionConfig.isAutoLogin(cfg), timeoutSec, proxySettings, authSettings, sessionSettings, cacheSettings);
  }

  public String getUsername() {
    return username;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Returns null and only logs the error when the facade reports the URL as malformed.
   */
  public JiraFacade buildClient() {
    if (url == null)
      return null;
    // Only a null or empty username or a null password makes the client anonymous; for example
    // username "bob" with password "" still logs in with credentials.
    boolean anonymous = username == null || username.length() == 0 || password == null;
    JiraFacade client;
    try {
      client = new JiraFacade(url, anonymous, username, password, null, identifier);
    } catch (MalformedURLException e) {
      DebugLog.error(new Object[] {e});
      return null;
    }
    client.setMetadata(proxySettings, authSettings);
    client.setMaxProjectCount(timeout);
    client.setNumberFormat(sessionSettings);
    client.setListener(cacheSettings);
    // Auto-login can only switch trust on; without it the facade's own setting is left as it is.
    if (autoLogin)
      client.setTrusted(true);
    return client;
  }
}
