package jira.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.almworks.util.Failure;

/**
 * Builds the query part of request addresses. Parameters are URL-encoded (UTF-8); the first one
 * starts the query with '?', the others are joined with '&', so a query built alone can be put
 * after a path later.
 */
public class UrlBuilder {
  private UrlBuilder() {
  }

  public static void appendParam(StringBuilder sb, String name, String value) {
    // Only a '?' that starts the query can be found, because URLEncoder escapes '?' in names and
    // values. For example, an empty builder with a=1 then b=2 gives "?a=1&b=2".
    sb.append(sb.indexOf("?") < 0 ? '?' : '&');
    sb.append(encode(name)).append('=').append(encode(value));
  }

  public static String encode(String s) {
    // A null is encoded as empty, so a null value gives "name=".
    if (s == null)
      return "";
    try {
      // This is form encoding: a space becomes '+', not %20.
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Every Java platform is required to support UTF-8.
      throw new Failure(e);
    }
  }

  /**
   * Resolves a link or form action against the address of the page it is on; without a page
   * address, or when the two cannot be combined, the link is returned as it is.
   */
  public static String resolveUrl(String link, String pageUrl) {
    if (link == null || pageUrl == null)
      return link;
    try {
      return new java.net.URL(new java.net.URL(pageUrl), link.trim()).toString();
    } catch (java.net.MalformedURLException e) {
      return link;
    }
  }

  public static String resolve(String link, String pageUrl) {
    return resolveUrl(link, pageUrl);
  }

  /**
   * A link as written in a page, made usable as an address: trimmed, spaces escaped.
   */
  public static String normalizeUrl(String url) {
    // Only spaces are escaped; other characters pass through unchanged.
    return url == null ? null : url.trim().replace(" ", "%20");
  }

  /**
   * The address with one more query parameter.
   */
  public static String addParam(String url, String name, String value) {
    // The url must not be null.
    StringBuilder sb = new StringBuilder(url);
    appendParam(sb, name, value);
    return sb.toString();
  }

  /**
   * The address with the parameter set to the value: an existing one is replaced, else it is
   * added. An address that cannot be rebuilt is returned unchanged.
   */
  public static org.apache.commons.httpclient.URI withParam(org.apache.commons.httpclient.URI uri, String name, String value) {
    if (uri == null)
      return null;
    try {
      String s = uri.getEscapedURI();
      String fragment = "";
      // The fragment is split off first, so the parameter goes before '#' and the fragment is put
      // back after it.
      int hash = s.indexOf('#');
      if (hash >= 0) {
        fragment = s.substring(hash);
        s = s.substring(0, hash);
      }
      String param = encode(name) + "=" + encode(value);
      // Quoting makes characters like '.' and '*' in the name match literally. The required '?' or
      // '&' before the name keeps "ba=" from matching "a=". Only the first match is replaced, so
      // "?a=1&b=2" with a=3 gives "?a=3&b=2".
      java.util.regex.Matcher m =
        java.util.regex.Pattern.compile("([?&])" + java.util.regex.Pattern.quote(encode(name)) + "=[^&]*").matcher(s);
      if (m.find())
        s = s.substring(0, m.start()) + m.group(1) + param + s.substring(m.end());
      else
        s = s + (s.indexOf('?') < 0 ? "?" : "&") + param;
      // True marks the text as already escaped, so it is not escaped again.
      return new org.apache.commons.httpclient.URI(s + fragment, true);
    } catch (org.apache.commons.httpclient.URIException e) {
      org.almworks.util.Log.warn("cannot add " + name + " to " + uri, e);
      return uri;
    }
  }

  /**
   * All cookies of the state with this name (one per domain or path).
   */
  public static java.util.List getCookies(org.apache.commons.httpclient.HttpState state, String name) {
    java.util.List result = org.almworks.util.Collections15.arrayList();
    org.apache.commons.httpclient.Cookie[] cookies = state.getCookies();
    for (int i = 0; i < cookies.length; i++)
      if (cookies[i].getName().equals(name))
        result.add(cookies[i]);
    return result;
  }

  /**
   * The cookies, each under its name.
   */
  public static FormParams toParams(org.apache.commons.httpclient.Cookie[] cookies) {
    FormParams params = FormParams.create();
    if (cookies != null)
      for (int i = 0; i < cookies.length; i++)
        params.add(cookies[i].getName(), cookies[i]);
    return params;
  }

  /**
   * The cookies ordered by name (stable), so that cookies of one name stand together.
   */
  public static org.apache.commons.httpclient.Cookie[] groupCookies(org.apache.commons.httpclient.Cookie[] cookies) {
    if (cookies == null)
      return new org.apache.commons.httpclient.Cookie[0];
    // The sort works on a copy, so the caller's array keeps its order.
    org.apache.commons.httpclient.Cookie[] result = cookies.clone();
    // Arrays.sort on objects is stable, so cookies of one name keep their relative order. Cookie
    // names must not be null.
    java.util.Arrays.sort(result, new java.util.Comparator() {
      public int compare(Object a, Object b) {
        return ((org.apache.commons.httpclient.Cookie) a).getName().compareTo(((org.apache.commons.httpclient.Cookie) b).getName());
      }
    });
    return result;
  }

  /**
   * Only the session and login cookies (ClientSupport.AUTH_COOKIE_NAMES).
   */
  public static org.apache.commons.httpclient.Cookie[] filterAuthCookies(org.apache.commons.httpclient.Cookie[] cookies) {
    java.util.List result = org.almworks.util.Collections15.arrayList();
    java.util.List names = java.util.Arrays.asList(ClientSupport.AUTH_COOKIE_NAMES);
    if (cookies != null)
      for (int i = 0; i < cookies.length; i++)
        if (names.contains(cookies[i].getName()))
          result.add(cookies[i]);
    // Never returns null; with no matches, or null input, the result is an empty array.
    return (org.apache.commons.httpclient.Cookie[]) result.toArray(new org.apache.commons.httpclient.Cookie[result.size()]);
  }

  /**
   * Same name, value, domain and path.
   */
  public static boolean sameCookie(org.apache.commons.httpclient.Cookie a, org.apache.commons.httpclient.Cookie b) {
    // Two nulls are the same cookie, but a null and a cookie are not.
    if (a == null || b == null)
      return a == b;
    return org.almworks.util.Util.equals(a.getName(), b.getName()) && org.almworks.util.Util.equals(a.getValue(), b.getValue())
      && org.almworks.util.Util.equals(a.getDomain(), b.getDomain()) && org.almworks.util.Util.equals(a.getPath(), b.getPath());
  }
}
