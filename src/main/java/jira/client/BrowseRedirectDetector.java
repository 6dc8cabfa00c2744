/*
 * Watches redirects and, when the target path contains /browse/, sets a flag and aborts by
 * throwing JiraRuntimeException; other redirects return null.
 */
package jira.client;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;

class BrowseRedirectDetector implements RedirectHandler {
    private boolean browseRedirected;

    public URI redirect(URI originalUri, URI redirectUri) {
      try {
        if (redirectUri.getPath().indexOf("/browse/") >= 0) {
          browseRedirected = true;
          throw new JiraRuntimeException();
        }
      } catch (URIException e) {
      }
      return null;
    }

    public boolean getBrowseRedirected() {
      return browseRedirected;
    }
  }
