/*
 * Builds a GET method for one fixed URL. It first parses the URL as already escaped. If that is
 * rejected, it logs a warning and parses it again as raw text, letting the URI class escape it in
 * UTF-8. If that also fails, it throws UrlException. A new method object is returned on every
 * call.
 */
package jira.client;

import org.almworks.util.Log;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;

class GetMethodFactory implements MethodFactory {
  final String url;
  final RemoteRequestTask owner;

  GetMethodFactory(RemoteRequestTask owner, String url) {
    this.owner = owner;
    this.url = url;
  }

  public HttpMethodBase createMethod() {
    GetMethod method = new GetMethod();
    URI uri = null;
    try {
      uri = new URI(url, true, "UTF-8");
    } catch (URIException e) {
      Log.warn("cannot set URL to " + url + ", trying with conversion", e);
    } catch (IllegalArgumentException e) {
      Log.warn("cannot set URL to " + url + ", trying with conversion", e);
    }
    try {
      if (uri == null) {
        // false marks the string as unescaped, so illegal characters such as spaces are
        // percent-encoded instead of rejected.
        uri = new URI(url, false, "UTF-8");
      }
      method.setURI(uri);
    } catch (URIException e) {
      throw new UrlException("cannot set URL to " + url, e);
    } catch (IllegalArgumentException e) {
      throw new UrlException("cannot set URL to " + url, e);
    }
    return method;
  }
}
