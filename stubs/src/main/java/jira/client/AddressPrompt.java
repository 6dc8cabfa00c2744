// Stand-in for the host application's server address prompt of a provider, written from its callers.
package jira.client;

import java.net.URL;

/**
 * Asks for and checks the server addresses of a new connection.
 */
public interface AddressPrompt {
  String getPrompt(int size);

  /**
   * The address as a URL, or null when it is not one.
   */
  URL parseUrl(String url);

  /**
   * Null when the server at the address answers, otherwise a message for the user.
   */
  String checkUrl(String url, ComponentContext context);
}
