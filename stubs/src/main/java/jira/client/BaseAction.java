// Stand-in for the host application's base of UI actions (name, icon, update and perform hooks), written from its callers.
package jira.client;

import javax.swing.Icon;

public abstract class BaseAction {
  private final String name;
  private final Icon icon;

  protected BaseAction(String name) {
    this(name, null);
  }

  protected BaseAction(String name, Icon icon) {
    this.name = name;
    this.icon = icon;
  }

  public String getName() {
    return name;
  }

  public Icon getIcon() {
    return icon;
  }

  /**
   * Called when the action is attached to a place, to subscribe to what it shows.
   */
  protected void onAttach(UpdateContext context) {
  }

  protected void performAction(ActionContext context) {
  }

  /**
   * Runs the action in the context, as the host does on a click.
   */
  public void actionPerformed(ActionContext context) {
    performAction(context);
  }

  public String toString() {
    return name;
  }
}
