/*
 * Redirect handler that adds decorator=none to every redirect target; one shared instance is
 * exposed.
 */
package jira.client;

import org.apache.commons.httpclient.URI;

class NoDecoratorRewriter implements RedirectHandler {
  public static final NoDecoratorRewriter INSTANCE = new NoDecoratorRewriter();

  public URI redirect(URI from, URI to) {
    return UrlBuilder.withParam(to, "decorator", "none");
  }
}
