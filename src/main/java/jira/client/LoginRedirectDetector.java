package jira.client;

import org.almworks.util.Log;
import org.apache.commons.httpclient.URI;

class LoginRedirectDetector implements RedirectHandler {
  private boolean loggedOut;

  public boolean isLoggedOut() {
    return loggedOut;
  }

  public URI redirect(URI location, URI url) {
    String path = url.getEscapedPath();
    String query = url.getEscapedQuery();
    // Only a redirect to the login page is taken as a logout.
    if (path != null && path.contains("/login.jsp")) {
      loggedOut = true;
      Log.warn("user is not logged in, redirect to " + url.getEscapedURI());
      throw new JiraRuntimeException();
    } else
      return url;
  }
}
