/*
 * Redirect handler that copies the issue key from a browse redirect target into a caller-owned
 * one-element array, then lets the redirect proceed unchanged.
 */
package jira.client;

import java.util.regex.Matcher;

import org.apache.commons.httpclient.URI;

class BrowseRedirectCapture implements RedirectHandler {
  final String[] capturedKey;
  final AbstractJiraClient owner;

  BrowseRedirectCapture(AbstractJiraClient abstractJiraClient, String[] strings) {
    owner = abstractJiraClient;
    capturedKey = strings;
  }

  public URI redirect(URI from, URI to) {
    Matcher m = AbstractJiraClient.browsePattern.matcher(to.getEscapedURI());
    if (m.find())
      capturedKey[0] = m.group(1);
    return to;
  }
}
