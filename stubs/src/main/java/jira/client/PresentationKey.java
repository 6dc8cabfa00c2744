// Stand-in for the host application's keys of an action's presentation (name, tooltip), written from its callers.
package jira.client;

public class PresentationKey {
  public static final PresentationKey NAME = new PresentationKey("name");

  private final String name;

  private PresentationKey(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
