package jira.client;

import org.apache.commons.httpclient.URI;

class SessionTimeoutRedirect implements RedirectHandler {
  final HttpRequester loader;

  SessionTimeoutRedirect(HttpRequester loader) {
    this.loader = loader;
  }

  public URI checkRedirect(URI requested, URI redirected) {
    if (redirected == null)
      return null;

    String path = redirected.getEscapedPath();
    // A redirect to the session timeout page aborts the request with an exception instead of being
    // followed.
    if (path != null && path.endsWith("/SessionTimeoutMessage.jspa")) {
      throw new BaseRecord();
    }

    return redirected;
  }
}
