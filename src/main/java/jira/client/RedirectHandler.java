package jira.client;

import org.apache.commons.httpclient.URI;

/**
 * Consulted before a redirect is followed. Returns the target to follow instead, or null to follow
 * the original target; throwing aborts the request.
 */
public interface RedirectHandler {
  /**
   * requested is the URL asked for, and target is the redirect's destination.
   */
  URI redirect(URI requested, URI target);
}
