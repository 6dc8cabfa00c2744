package jira.client;

import org.apache.commons.httpclient.HttpMethodBase;

/**
 * Creates the HTTP method of a request; called for each attempt.
 */
public interface MethodFactory {
  /**
   * Returns a new method on each call, as each attempt sends its own request.
   */
  HttpMethodBase createMethod();
}
