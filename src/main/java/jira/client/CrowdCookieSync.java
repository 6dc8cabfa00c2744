/*
 * Authenticates a connection by logging in, keeping the session cookies it receives as saved form
 * state, and replaying them onto the HTTP client of later requests. canHandle decides from the
 * saved cookies whether a new login can be skipped. performOperation runs the login, filters the
 * cookies it produced, saves them and may remember a token cookie name in the context config.
 * onAuthenticated reapplies the saved cookies and onNotAuthenticated clears them. canHandle reads
 * saved state while synchronized on the issue navigator source passed to the constructor.
 */
package jira.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;

class CrowdCookieSync extends Authenticator {
  /**
   * Monitor shared with the issue navigator source; canHandle holds it while reading saved state
   * and possibly writing the token name to config.
   */
  private final Object sessionHolder;

  public CrowdCookieSync(IssueNavigatorSource issueNavigatorSource, boolean dontStoreAnything) {
    super(issueNavigatorSource.getContext(), dontStoreAnything);
    sessionHolder = issueNavigatorSource;
  }

  /**
   * Checks in order: any saved cookies at all, then the global flag that accepts any cookie, then
   * a crowd token cookie, then the cookie named by the remembered token name, and finally a
   * non-expired, non-blank JSESSIONID; e.g. an expired token cookie returns false at once without
   * looking at JSESSIONID.
   */
  @Override
  protected boolean canHandle(AuthException lastException) {
    synchronized(sessionHolder) {
      FormParams params = ClientSupport.loadState(context);
      if (params == null || params.isEmpty())
        return false;
      if (IssueNavigatorSource.considerAnyCookieAsAuth)
        return true;
      Cookie tokenKey = (Cookie) params.get("studio.crowd.tokenkey");
      if (tokenKey != null) {
        if (!isUsableCookie(tokenKey))
          return false;
        // A usable token cookie also records its name, so later checks look for that cookie.
        storeToken("studio.crowd.tokenkey");
        return true;
      }
      // Once a token name is remembered, only the presence of that cookie decides, and JSESSIONID
      // is not consulted.
      String authLock = acquireAuthLock();
      if (authLock != null)
        return params.containsKey(authLock);
      Cookie sessionCookie = (Cookie) params.get("JSESSIONID");
      return sessionCookie != null && !sessionCookie.isExpired() && Util.NN(sessionCookie.getValue()).trim().length() != 0;
    }
  }

  /**
   * Logs in with the connection's own HTTP client, clearing its cookies first so that only cookies
   * set by this login are read back afterwards.
   */
  @Override
  protected void performOperation(AuthRequest request) {
    HttpState logicState =
      ((JiraConnection) request.getAttribute(AttributeKeys.RESPONSE_HOLDER)).getHttpClient().getState();
    logicState.clearCookies();
    new LoginAction(context, request).load();

    Cookie[] cookies = logicState.getCookies();
    FormParams authParams = null;
    // filter cookies first; keep them all if filtering fails
    try {
      authParams = UrlBuilder.toParams(UrlBuilder.filterAuthCookies(cookies));
    } catch(RuntimeException e) {
      Log.error(e);
      authParams = UrlBuilder.toParams(cookies);
    }
    assert authParams != null;
    // Empty means the login left no cookie after filtering (or none at all), which is reported as
    // bad credentials.
    if (authParams.isEmpty())
      throw new IncorrectCredentialsException("the server did not set session id");
    ClientSupport.saveState(context, authParams);
    // Runs after saving, so a token name is only recorded for state that was stored.
    syncTokenCookie(authParams);
  }

  /**
   * Saved state goes through fixRootPaths before being applied; if that throws, the state as
   * loaded is used.
   */
  @Override
  protected void onAuthenticated(AuthRequest request) {
    FormParams params = ClientSupport.loadState(context);
    try {
      params = fixRootPaths(params);
    } catch(RuntimeException e) {
      Log.error(e);
    }
    applyCookies(request, params);
  }

  @Override
  protected void onNotAuthenticated(AuthRequest request) {
    applyCookies(request, null);
  }

  /**
   * Usable only when not expired and the trimmed value is neither empty nor the text "null" in any
   * letter case; a null value counts as empty.
   */
  private static boolean isUsableCookie(Cookie cookie) {
    if (cookie.isExpired())
      return false;
    String cookieValue = Util.NN(cookie.getValue()).trim();
    if (cookieValue.length() == 0 || "null".equalsIgnoreCase(cookieValue))
      return false;
    return true;
  }

  /**
   * Replaces all cookies on the request's HTTP client. Without saved params the client is left
   * with none; otherwise each saved cookie is copied with its secure flag recomputed and added for
   * its own domain, and added again for the base URL host when that host differs from the domain.
   */
  private void applyCookies(AuthRequest request, FormParams authParams) {
    HttpState logicState =
      ((JiraConnection) request.getAttribute(AttributeKeys.RESPONSE_HOLDER)).getHttpClient().getState();
    if (authParams == null || authParams.size() == 0) {
      logicState.clearCookies();
    } else {
      String url = context.getAttribute(AttributeKeys.BASE_URL);
      // Stays null if the base URL is malformed, and then cookies are added only for their own
      // domains.
      String host = null;
      try {
        host = new URL(url).getHost();
      } catch(MalformedURLException e) {
        Log.warn("bad url: " + url, e);
      }
      logicState.clearCookies();
      for (Iterator ii = authParams.iterator(); ii.hasNext();) {
        // Each entry is a name/value pair whose second element is the saved Cookie.
        DateRange e = (DateRange) ii.next();
        Cookie cookie = (Cookie) e.getSecond();
        String domain = cookie.getDomain();
        boolean secure = isSecureCookie(cookie);
        Cookie newCookie = new Cookie(domain, cookie.getName(), cookie.getValue(), cookie.getPath(),
          cookie.getExpiryDate(), secure);
        logicState.addCookie(newCookie);
        // also register the cookie for the configured server host
        if (host != null && !host.equalsIgnoreCase(domain)) {
          newCookie = new Cookie(host, cookie.getName(), cookie.getValue(), cookie.getPath(),
            cookie.getExpiryDate(), secure);
          logicState.addCookie(newCookie);
        }
      }
    }
  }

  /**
   * A copy is sent as secure only if the server marked it secure and the secure-cookie setting is
   * on.
   */
  private boolean isSecureCookie(Cookie cookie) {
    return cookie.getSecure() && Settings.isEnabled(SettingKeys.SECURE_COOKIES);
  }

  private void syncTokenCookie(FormParams authParams) {
    Cookie tokenKey = (Cookie) authParams.get("studio.crowd.tokenkey");
    if (tokenKey != null) {
      if (!isUsableCookie(tokenKey))
        return;
      storeToken("studio.crowd.tokenkey");
    }
  }

  private void storeToken(String tokenName) {
    // Config is written only when the name differs from the one already stored.
    if (Util.equals(tokenName, acquireAuthLock()))
      return;
    context.getConfig().set(AttributeKeys.TOKEN_COOKIE_NAME.getName(), tokenName);
  }

  private String acquireAuthLock() {
    // Null here means no token name is remembered yet, which canHandle relies on.
    return context.getConfig().get(AttributeKeys.TOKEN_COOKIE_NAME.getName());
  }

  // moves auth cookies whose path ends with "/secure" to the parent path
  private FormParams fixRootPaths(FormParams params) {
    if (params == null)
      return params;
    final String effective = "/secure";
    FormParams fixedParams = new FormParams();
    // Removes and adds below act on this new params object, not on the collection passed in.
    fixedParams.addAll(params);
    for (String name : ClientSupport.AUTH_COOKIE_NAMES) {
      List c = fixedParams.getAll(name);
      if (c == null || c.isEmpty())
        continue;
      // Matches are collected first and changed afterwards, so the list from getAll is not
      // modified while it is iterated.
      List<Cookie> wrongCookies = null;
      for (Iterator ii = c.iterator(); ii.hasNext();) {
        Cookie cookie = (Cookie) ii.next();
        if (cookie.isExpired())
          continue;
        String path = cookie.getPath();
        if (path == null)
          continue;
        if (path.endsWith(effective)) {
          if (wrongCookies == null)
            wrongCookies = Collections15.arrayList();
          wrongCookies.add(cookie);
        }
      }
      if (wrongCookies != null)
        for (Iterator ii = wrongCookies.iterator(); ii.hasNext();) {
          Cookie cookie = (Cookie) ii.next();
          String path = cookie.getPath();
          if (path == null || !path.endsWith(effective))
            continue;
          while (fixedParams.remove(name, cookie));
          // Strips the suffix: "/jira/secure" becomes "/jira", and "/secure" becomes empty and is
          // then replaced by "/".
          String newPath = path.substring(0, path.length() - effective.length());
          if (newPath.length() == 0)
            newPath = "/";
          // Commons HttpClient cookie equality includes the path, so equal entries are removed
          // both before and after the path change and the cookie is then added once, leaving no
          // duplicates.
          cookie.setPath(newPath);
          while (fixedParams.remove(name, cookie));
          fixedParams.add(name, cookie);
        }
    }
    return fixedParams;
  }
}
