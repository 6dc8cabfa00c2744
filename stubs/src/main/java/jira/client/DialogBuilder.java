// Stand-in for the host application's builder of a dialog with an id, written from its callers.
package jira.client;

public class DialogBuilder {
  private final String id;

  public DialogBuilder(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
