package jira.client;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethodBase;

/**
 * Loads one URL through a connection's HTTP client, with the session the connection holds.
 */
public class HttpLoader {
  private final JiraConnection connection;
  private final String url;
  private final MethodFactory methodFactory;

  public HttpLoader(JiraConnection connection, String url, MethodFactory methodFactory) {
    this.connection = connection;
    this.url = url;
    this.methodFactory = methodFactory;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Executes a fresh method; the caller reads the response and releases the connection.
   */
  public HttpMethodBase load() throws IOException {
    // A new method object for every load, so two loads never share request or response state.
    HttpMethodBase method = methodFactory.createMethod();
    // The status code is not checked here. Any status, including errors, comes back to the caller.
    connection.getHttpClient().executeMethod(method);
    return method;
  }
}
