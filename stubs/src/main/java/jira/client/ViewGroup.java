// Stand-in for the host application's query framework: a group of fields shown together.
package jira.client;

public class ViewGroup {
  private final String name;

  public ViewGroup(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
