// Stand-in for the host application's notices: creates the balloons shown over a component.
package jira.client;

import java.awt.Component;
import java.awt.event.ActionListener;

public class Notifications {
  private Notifications() {
  }

  /**
   * A hidden balloon with the title over the owner; a click on it runs the action.
   */
  public static NotificationItem createBalloon(Component owner, ActionListener action, String title, String text,
    boolean closable)
  {
    return new NotificationItem(owner, action, title);
  }
}
