/*
 * Checks each redirect. A redirect to the session timeout page raises LoginRequiredException, a
 * null target yields null, and any other target is followed as is.
 */
package jira.client;

import org.apache.commons.httpclient.URI;

class SessionTimeoutRedirect implements RedirectHandler {
  final HttpRequester loader;

  SessionTimeoutRedirect(HttpRequester loader) {
    this.loader = loader;
  }

  public URI redirect(URI requested, URI redirected) {
    if (redirected == null)
      return null;

    String path = redirected.getEscapedPath();
    if (path != null && path.endsWith("/SessionTimeoutMessage.jspa")) {
      throw new LoginRequiredException();
    }

    return redirected;
  }
}
