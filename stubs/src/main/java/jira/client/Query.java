// Stand-in for the host application's query of a selection: what kind of objects to take from it.
package jira.client;

public class Query {
  private final String name;

  public Query(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
