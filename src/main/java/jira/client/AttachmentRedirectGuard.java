/*
 * Aborts a redirect with JiraRuntimeException when the url argument's path ends with
 * /ManageAttachments.jspa; otherwise it returns null. A URIException while reading the path is
 * ignored and treated as no match.
 */
package jira.client;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;

final class AttachmentRedirectGuard implements RedirectHandler {
  public URI redirect(URI location, URI url) {
    try {
      String path = url.getPath();
      if (path != null && path.endsWith("/ManageAttachments.jspa"))
        throw new JiraRuntimeException();
    } catch (URIException e) {
      // just ignore
    }
    return null;
  }
}
