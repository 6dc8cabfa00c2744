/*
 * Creates HTTP requests for one connection and remembers every request it hands out until
 * handleError releases them together. Each request gets a SessionTimeoutRedirect handler. When
 * tracking is on, the connection's cookie state is first passed to AuthCookieGuard together with
 * the URL.
 */
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

public class HttpRequester implements RemoteLoader {
  private final JiraConnection session;
  private final boolean trackRequests;
  private List pendingRequests = null;

  public HttpRequester(JiraConnection session, boolean trackRequests) {
    this.session = session;
    this.trackRequests = trackRequests;
  }

  @Override
  public HttpRequest fetch(String url, boolean delay, String actionCode) {
    // Delegates to the two-argument fetch, so the request is already recorded as pending when the
    // action code is set.
    HttpRequest request = fetch(url, delay);
    request.setActionCode(actionCode);
    return request;
  }

  @Override
  public synchronized HttpRequest fetch(String url, boolean delay) {
    Log.debug("loading url " + url);
    HttpRequest request = new HttpRequest(session, url, RequestConfig.defaultConfig());
    if (trackRequests) {
      AuthCookieGuard.garbleAuthCookiesOnce(session.getHttpClient().getState(), url);
    }
    if (!delay) {
      request.disableDelay();
    }
    // The list is created lazily because handleError sets it to null after releasing.
    if (pendingRequests == null) {
      pendingRequests = Collections15.arrayList();
    }
    pendingRequests.add(request);
    request.setRedirectHandler(new SessionTimeoutRedirect(this));
    return request;
  }

  @Override
  public void handleError(Exception e) {
    if (pendingRequests == null)
      return;
    for (int i = 0, pendingRequestsSize = pendingRequests.size(); i < pendingRequestsSize; i++) {
      HttpRequest httpRequest = (HttpRequest) pendingRequests.get(i);
      // Only the most recent request receives the main error; all earlier ones are released with
      // errors ignored.
      if (i + 1 == pendingRequestsSize) {
        httpRequest.setIgnoreErrors(e == null); // ignore http errors if there was no main error
        httpRequest.setMainError(e);
      } else {
        httpRequest.setIgnoreErrors(true);
      }
      httpRequest.release();
    }
    pendingRequests.clear();
    pendingRequests = null;
  }
}
