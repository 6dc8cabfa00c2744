// Stand-in for the host application's tying of components to a lifespan, written from its callers.
package jira.client;

import javax.swing.JComponent;

import org.almworks.util.detach.Lifespan;

public class LifespanHelper {
  public static final String LIFESPAN = "lifespan";

  public static void attach(Lifespan life, JComponent component) {
    component.putClientProperty(LIFESPAN, life);
  }
}
