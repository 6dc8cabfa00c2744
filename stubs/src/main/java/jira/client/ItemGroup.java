// Stand-in for the host application's item database: a named group (namespace) of items and queries.
package jira.client;

public class ItemGroup {
  private final String name;

  public ItemGroup(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
