// Stand-in for the host application's item request (which items of a source to return), written from its callers.
package jira.client;

/**
 * The plain request asks for every item.
 */
public class ItemRequest {
  public ItemRequest() {
  }

  public boolean accepts(Object item) {
    return true;
  }
}
