// Stand-in for the host application's Swing component helpers.
package jira.client;

import java.awt.Container;

public class ComponentUtil {
  private ComponentUtil() {
  }

  /**
   * Lays the container out again after its rows changed.
   */
  public static void refreshLayout(Container container) {
    container.invalidate();
    container.validate();
  }
}
