// Stand-in for the host application's helpers of field definitions, written from its callers.
package jira.client;

public class Definitions {
  private Definitions() {
  }

  public static Definition wrap(Definition definition) {
    return definition;
  }
}
