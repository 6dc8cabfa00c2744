/*
 * Acts as a redirect handler that aborts redirects by throwing JiraRuntimeException: to
 * ManageLinks.jspa whose query lacks linkType, and to login.jsp. It records the login case in a
 * flag that callers read afterwards. Otherwise it returns null.
 */
package jira.client;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;

class RedirectGuard implements RedirectHandler {
  private boolean loginRedirected = false;

  public URI redirect(URI uri, URI uri1) {
    try {
      String path = uri1.getPath();
      if(path != null && path.endsWith("/ManageLinks.jspa")) {
        String query = uri1.getEscapedQuery();
        if(query != null && query.indexOf("linkType=") < 0) {
          throw new JiraRuntimeException();
        }
      }
      if(path != null && path.endsWith("/login.jsp")) {
        // The flag is set before throwing so the caller can tell a login bounce from other aborted
        // redirects.
        loginRedirected = true;
        throw new JiraRuntimeException();
      }
    } catch(URIException e1) {
      // ignore
    }
    return null;
  }

  public boolean isLoginRedirected() {
    return loginRedirected;
  }
}
