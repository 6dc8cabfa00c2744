package jira.client;

/**
 * Base of every client operation: one unit of work against the server, run by a responder for the
 * request it was made for. A failed run may be repeated when the task allows it.
 */
public abstract class JiraTaskBase {
  private final AuthContext context;
  private final AuthRequest request;
  private final boolean userRequest;
  private final AuthException savedException;

  /**
   * savedException is null when there was no earlier failed attempt.
   */
  public JiraTaskBase(AuthContext context, AuthRequest request, boolean userRequest, AuthException savedException) {
    this.context = context;
    this.request = request;
    this.userRequest = userRequest;
    this.savedException = savedException;
  }

  public JiraTaskBase(AuthContext context, AuthRequest request, boolean userRequest) {
    this(context, request, userRequest, null);
  }

  /**
   * Runs the task if it has anything to do.
   */
  public void run() {
    // When hasWork is false, load is never called.
    if (hasWork())
      load();
  }

  /**
   * The work itself; subclasses override it.
   */
  public void load() {
  }

  public boolean hasWork() {
    return true;
  }

  /**
   * Whether the task may be left out when the request is cancelled or already answered.
   */
  public boolean isSkippable() {
    return true;
  }

  /**
   * Whether the task only reads from the server.
   */
  public boolean isReadOnly() {
    return true;
  }

  /**
   * Whether a failed run may be repeated.
   */
  public boolean allowsRetry() {
    return true;
  }

  public boolean isUserRequest() {
    return userRequest;
  }

  /**
   * The failure of an earlier attempt of the same operation, if there was one.
   */
  public AuthException getSavedException() {
    return savedException;
  }

  public AuthContext getContext() {
    return context;
  }

  public AuthContext getSettings() {
    return context;
  }

  public AuthRequest getEnvironment() {
    return request;
  }

  public JiraTaskBase getMonitor() {
    return this;
  }

  /**
   * Throws when the request has been cancelled.
   */
  public void checkCancelled() {
    request.checkNotFlagged();
  }

  public JiraConnection getConnection() {
    return (JiraConnection) request.get(AttributeKeys.CONNECTION);
  }

  public JiraConnection getHttpContext() {
    return getConnection();
  }

  /**
   * The server's address without a trailing slash.
   */
  public String getBaseUrl() {
    // Only one trailing slash is removed: "h/jira/" becomes "h/jira", and "h//" becomes "h/". A
    // null site stays null.
    String site = context.get(AttributeKeys.SITE);
    if (site != null && site.endsWith("/"))
      site = site.substring(0, site.length() - 1);
    return site;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }

  /**
   * Whether the task needs a logged-in session; subclasses that work without one say no.
   */
  public boolean isAuthRequired() {
    return true;
  }

  /**
   * Sets a cookie for the server's host (path "/") in the connection's cookie state, as the browser
   * would keep one that the server set.
   */
  public void setCookie(String name, String value) {
    String host;
    try {
      // If the base URL does not parse, a warning is logged and no cookie is set; nothing is
      // thrown.
      host = new java.net.URL(getBaseUrl()).getHost();
    } catch (java.net.MalformedURLException e) {
      org.almworks.util.Log.warn("cannot set cookie " + name + " for " + getBaseUrl(), e);
      return;
    }
    // The cookie is bound to the host only, with path "/", no expiry date (a session cookie) and
    // no secure flag.
    getConnection().getHttpClient().getState().addCookie(
      new org.apache.commons.httpclient.Cookie(host, name, value, "/", null, false));
  }

  /**
   * The login name of the connection's credentials, or null when there are none.
   */
  public String getUsername() {
    Credentials credentials = getContext().get(AttributeKeys.CREDENTIALS);
    return credentials == null ? null : credentials.getUsername();
  }

  /**
   * Logs something unexpected found on a server page: SEVERE and above as an error, anything else
   * as a warning; the page details follow at debug level.
   */
  protected void logProblem(java.util.logging.Level level, String problem, String details) {
    String message = this + ": " + problem;
    // Levels below SEVERE, such as WARNING, go to the log as warnings.
    if (level.intValue() >= java.util.logging.Level.SEVERE.intValue())
      org.almworks.util.Log.error(message);
    else
      org.almworks.util.Log.warn(message);
    // Page details appear only at debug level, so the normal log gets just the one-line problem.
    org.almworks.util.Log.debug(message + " [" + details + "]");
  }
}
