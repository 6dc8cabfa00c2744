// Stand-in for the host application's link inside annotated text, written from its callers.
package jira.client;

public class TextLink {
  private final int start;
  private final int end;
  private final String text;
  private Object action;

  TextLink(int start, int end, String text) {
    this.start = start;
    this.end = end;
    this.text = text;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public String getText() {
    return text;
  }

  /**
   * The UI action run when the link is clicked.
   */
  public synchronized void setAction(Object action) {
    this.action = action;
  }

  public synchronized Object getAction() {
    return action;
  }
}
