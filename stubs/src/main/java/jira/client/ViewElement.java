// Stand-in for the host application's named element of an item view (a panel or toggle), written from its callers.
package jira.client;

public class ViewElement {
  private final String id;

  public ViewElement(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public String toString() {
    return id;
  }
}
