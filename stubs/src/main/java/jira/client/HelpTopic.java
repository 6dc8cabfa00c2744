// Stand-in for the host application's help topic reference, written from its callers.
package jira.client;

public class HelpTopic {
  private final String id;

  public HelpTopic(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public String toString() {
    return id;
  }
}
