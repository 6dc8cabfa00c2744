/*
 * Runs as a one-shot client task that deletes an issue link through JIRA's web endpoints, with
 * retries turned off and no content to load. It sends a GET with the link ids and confirm flag to
 * DeleteLink.jspa, and falls back to ManageLinks.jspa when that returns 404. A RedirectGuard
 * watches the redirects so that a bounce to the login page becomes LoginRequiredException.
 */
package jira.client;

class LinkDeleteTask extends AbstractJiraClient {
  private final RemoveLinkTask linkInfo;

  public LinkDeleteTask(AuthContext auth, RemoveLinkTask linkInfo) {
    super(auth, linkInfo.getStore(), true, linkInfo.getError());
    this.linkInfo = linkInfo;
  }

  @Override
  public boolean allowsRetry() {
    return false;
  }

  @Override
  protected void loadContent() {}

  @Override
  protected void loadExtra() {
    String params = buildLinkParams();
    try {
      sendDeleteRequest("DeleteLink.jspa", params);
    } catch (HttpStatusException e) {
      // Only a 404 triggers the second endpoint; other status codes end the attempt here.
      if(e.getStatusCode() == 404) {
        sendDeleteRequest("ManageLinks.jspa", params);
      }
    }
  }

  private void sendDeleteRequest(String url, String params) {
    HttpRequest req = request(getBaseUrl() + "/secure/" + url + params, true);
    RedirectGuard redirectGuard = new RedirectGuard();
    req.setRedirectHandler(redirectGuard);
    ClientSupport.addNoCheckHeader(req);
    try {
      ErrorPageDetector.throwIfErrorMessages(req.executeGet().getDocument().getRootElement(), "Failed to remove link");
    } catch (JiraRuntimeException e) {
      if(redirectGuard.isLoginRedirected()) {
        throw new LoginRequiredException();
      }
    }
  }

  private String buildLinkParams() {
    StringBuilder tmpStr = new StringBuilder();
    UrlBuilder.appendParam(tmpStr, "id", String.valueOf(linkInfo.getFromId()));
    UrlBuilder.appendParam(tmpStr, "destId", String.valueOf(linkInfo.getToId()));
    UrlBuilder.appendParam(tmpStr, "linkType", String.valueOf(linkInfo.getLinkTypeId()));
    UrlBuilder.appendParam(tmpStr, "confirm", "true");
    UrlBuilder.appendParam(tmpStr, "decorator", "none");
    return tmpStr.toString();
  }
}
