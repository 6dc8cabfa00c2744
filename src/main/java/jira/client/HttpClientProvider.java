/*
 * Creates the client lazily under the object's lock, so concurrent first calls still share one
 * instance, and later calls return that same client. Null settings or options fall back to their
 * defaults in the constructor. release() frees idle pooled connections and keeps the client.
 */
package jira.client;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * Holds one commons-httpclient client, made from connection settings and client options; its
 * state keeps the cookies of the session.
 */
public class HttpClientProvider {
  private final ConnectionSettings settings;
  private final ClientOptions options;
  private MultiThreadedHttpConnectionManager manager;
  private HttpClient client;

  public HttpClientProvider(ConnectionSettings settings, ClientOptions options) {
    this.settings = settings == null ? ConnectionSettings.DEFAULT : settings;
    this.options = options == null ? ClientOptions.DEFAULT : options;
  }

  /**
   * The pooled manager allows at most 4 connections per host, so a fifth concurrent request to one
   * host waits for a free connection. The single-cookie-header parameter sends all cookies in one
   * Cookie header. Proxy credentials are set only when both a proxy host and a user are given, and
   * they apply to any auth scope.
   */
  public synchronized HttpClient getHttpClient() {
    if (client == null) {
      manager = new MultiThreadedHttpConnectionManager();
      HttpConnectionManagerParams params = manager.getParams();
      params.setConnectionTimeout(settings.getConnectTimeout());
      params.setSoTimeout(settings.getSocketTimeout());
      params.setDefaultMaxConnectionsPerHost(4);
      client = new HttpClient(manager);
      client.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
      client.getParams().setParameter("http.protocol.single-cookie-header", Boolean.TRUE);
      if (settings.getProxyHost() != null) {
        client.getHostConfiguration().setProxy(settings.getProxyHost(), settings.getProxyPort());
        if (settings.getProxyUser() != null) {
          client.getState().setProxyCredentials(AuthScope.ANY,
            new UsernamePasswordCredentials(settings.getProxyUser(), settings.getProxyPassword()));
        }
      }
    }
    return client;
  }

  public ClientOptions getOptions() {
    return options;
  }

  /**
   * Closes the idle connections; the client and its cookies stay usable.
   */
  public synchronized void release() {
    // A zero idle time closes every connection that is idle now. Before the first getHttpClient
    // call the manager is still null, so nothing happens.
    if (manager != null)
      manager.closeIdleConnections(0);
  }
}
