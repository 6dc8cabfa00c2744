/*
 * Aborts a redirect with JiraRuntimeException when the url argument's escaped URI contains
 * "/browse/" after its first character; otherwise it returns null.
 */
package jira.client;

import org.apache.commons.httpclient.URI;

final class BrowseRedirectGuard implements RedirectHandler {
  public URI redirect(URI location, URI url) {
    String uri = url.getEscapedURI();
    if(uri != null && uri.indexOf("/browse/") > 0)
      throw new JiraRuntimeException();
    return null;
  }
}
