// Stand-in for the host application's notices: creates the balloons shown over a component.
package jira.client;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.List;

import org.almworks.util.Collections15;

public class Notifications {
  private static final List<NotificationItem> BALLOONS = Collections15.arrayList();

  private Notifications() {
  }

  /**
   * A hidden balloon with the title over the owner; a click on it runs the action.
   */
  public static NotificationItem createBalloon(Component owner, ActionListener action, String title, String text,
    boolean closable)
  {
    NotificationItem balloon = new NotificationItem(owner, action, title);
    synchronized (BALLOONS) {
      BALLOONS.add(balloon);
    }
    return balloon;
  }

  /**
   * The balloons shown now over the owner, in the order they were created.
   */
  public static List<NotificationItem> getShown(Component owner) {
    List<NotificationItem> shown = Collections15.arrayList();
    synchronized (BALLOONS) {
      for (NotificationItem balloon : BALLOONS)
        if (balloon.getComponent() == owner && balloon.isVisible())
          shown.add(balloon);
    }
    return shown;
  }
}
