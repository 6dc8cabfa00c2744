// Stand-in for the host application's notice balloon: a notice with a title that can be shown and hidden; a click runs its action.
package jira.client;

import java.awt.Component;
import java.awt.event.ActionListener;

public class NotificationItem {
  private final Component component;
  private final ActionListener action;
  private final String title;
  private boolean visible;

  NotificationItem(Component component, ActionListener action, String title) {
    this.component = component;
    this.action = action;
    this.title = title;
  }

  public Component getComponent() {
    return component;
  }

  public synchronized void setVisible(boolean visible) {
    this.visible = visible;
  }

  public synchronized boolean isVisible() {
    return visible;
  }

  public String toString() {
    return title;
  }
}
