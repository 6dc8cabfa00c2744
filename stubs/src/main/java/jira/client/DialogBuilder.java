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

  private Object content;
  private String title;
  private boolean initializing;
  private boolean shown;

  public void initButtons() {
  }

  public void setInitializing(boolean initializing) {
    this.initializing = initializing;
  }

  public void setContent(Object content) {
    this.content = content;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * The host opens the dialog; here it is only marked as shown.
   */
  public void show() {
    shown = true;
  }
}
