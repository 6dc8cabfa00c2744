/*
 * Redirect handler that repairs targets containing ?rc=1decorator= by inserting the missing
 * ampersand, so ...?rc=1decorator=none becomes ...?rc=1&decorator=none. It returns null for null
 * targets, for targets without that text, and for results that cannot be parsed.
 */
package jira.client;

import org.almworks.util.Log;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;

class DecoratorParamFixer implements RedirectHandler {
  private static final String BROKEN_DECORATOR_PARAM = "?rc=1decorator=";
  private static final String FIXED_DECORATOR_PARAM = "?rc=1&decorator=";

  public URI redirect(URI from, URI to) {
    if (to == null) return null;
    try {
      String uri = to.getEscapedURI();
      int p1 = uri.indexOf(BROKEN_DECORATOR_PARAM);
      if (p1 < 0)
        return null;
      String fixed = uri.substring(0, p1) + FIXED_DECORATOR_PARAM + uri.substring(p1 + BROKEN_DECORATOR_PARAM.length());
      // The rebuilt string comes from an escaped URI, hence the true flag.
      return new URI(fixed, true);
    } catch (URIException e) {
      Log.warn(e);
      return null;
    }
  }
}
