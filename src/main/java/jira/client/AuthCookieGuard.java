/*
 * When the garble setting is on, replaces the values of a fixed set of session and login cookie
 * names in an HttpState with ValueEncoder output, at most once per page URL. garbleAuthCookiesOnce
 * strips atl_token parameters from the URL and records the result in a static set shared by all
 * callers. Only on the first sighting of that stripped URL does it rewrite each cookie found under
 * each name.
 */
package jira.client;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;

public class AuthCookieGuard {
  private static final String GARBLE_PROPERTY = "http.garbleAuthCookies";
  /**
   * Read once when the class initializes, so changing the setting later has no effect on a running
   * process.
   */
  public static final boolean GARBLE_ENABLED = Settings.getBoolean(GARBLE_PROPERTY);
  private static final Collection AUTH_COOKIE_NAMES = Collections15.hashSet(
    "JSESSIONID",
    "ASESSIONID",
    "seraph.autologin",
    "studio.crowd.tokenkey"
  );
  private static final Set/*String*/ seenTokens = Collections15.hashSet();

  static void garbleAuthCookiesOnce(HttpState httpState, String pageUrl) {
    if (!GARBLE_ENABLED)
      return;
    // garble only the first time a page URL (ignoring its atl_token) is seen
    String token = stripAtlToken(pageUrl);
    if (!markSeen(token))
      return;
    garbleAuthCookies(httpState);
  }

  public static String stripAtlToken(String pageUrl) {
    // Removes only the parameter itself, not its separator; for example "a?atl_token=ab12&x=1"
    // becomes "a?&x=1".
    return pageUrl.replaceAll("atl_token=[a-zA-Z0-9-_]+", "");
  }

  private static boolean markSeen(String token) {
    // Set.add returns false for a key already present, so true means this URL is being seen for
    // the first time.
    return seenTokens.add(token);
  }

  private static void garbleAuthCookies(HttpState httpState) {
    for (Iterator cookieNames = AUTH_COOKIE_NAMES.iterator(); cookieNames.hasNext();) {
      String cookieName = (String) cookieNames.next();
      // A name may yield several cookies, and each returned Cookie object has its value replaced
      // through setValue.
      List cookies = UrlBuilder.getCookies(httpState, cookieName);
      for (Iterator cookieVariants = cookies.iterator(); cookieVariants.hasNext();) {
        Cookie cookie = (Cookie) cookieVariants.next();
        garbleCookie(cookie);
      }
    }
  }

  private static void garbleCookie(Cookie cookie) {
    cookie.setValue(ValueEncoder.encode(cookie.getValue()));
  }
}
