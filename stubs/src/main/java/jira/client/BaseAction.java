// Stand-in for the host application's base of UI actions (name, icon, update and perform hooks), written from its callers.
package jira.client;

import java.util.List;

import javax.swing.Icon;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public abstract class BaseAction {
  private final String name;
  private final Icon icon;
  private final List<TypedKey> watchedRoles = Collections15.arrayList();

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
   * Runs the action in the context, as the host does on a click: the update check (CantPerform when
   * the action is disabled there), then the action.
   */
  public void actionPerformed(ActionContext context) {
    customUpdate(context.getUpdateContext());
    doPerform(context);
  }

  public String toString() {
    return name;
  }

  /**
   * Subscribes the action to changes of the objects offered under the role.
   */
  protected void watchRole(TypedKey role) {
    watchedRoles.add(role);
  }

  public List<TypedKey> getWatchedRoles() {
    return watchedRoles;
  }

  /**
   * Checks that the action can run in the context; throws CantPerform when it cannot.
   */
  protected void customUpdate(UpdateContext context) {
  }

  /**
   * Actions that do their work in performAction keep it there.
   */
  protected void doPerform(ActionContext context) {
    performAction(context);
  }

  /**
   * True when customUpdate does not refuse the context, as the host decides enablement.
   */
  public boolean isEnabled(UpdateContext context) {
    try {
      customUpdate(context);
      return true;
    } catch (CantPerform e) {
      return false;
    }
  }
}
