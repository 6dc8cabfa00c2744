/*
 * Loads a server path as an HttpRequest, with a retry flag and optional token; reports errors.
 */
package jira.client;

interface RemoteLoader {
  HttpRequest fetch(String path, boolean tryAgain, String atlToken);
  HttpRequest fetch(String path, boolean tryAgain);
  void handleError(Exception e);
}
