// Stand-in for the host application's layout area of an item view, written from its callers.
package jira.client;

public class LayoutArea {
  private final String name;

  public LayoutArea(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
