// Stand-in for the host application's set of buttons shown in a message dialog, written from its callers.
package jira.client;

public class DialogButtons {
  private final Object[] buttons;

  public DialogButtons(Object... buttons) {
    this.buttons = buttons;
  }

  public Object[] getButtons() {
    return buttons;
  }
}
