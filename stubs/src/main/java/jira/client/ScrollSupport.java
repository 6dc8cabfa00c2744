// Stand-in for the host application's scrolling support of editor panes, written from its callers.
package jira.client;

import javax.swing.JScrollPane;

import org.almworks.util.detach.Lifespan;

public class ScrollSupport {
  private ScrollSupport() {
  }

  public static void install(Lifespan life, JScrollPane scroll) {
    scroll.getVerticalScrollBar().setUnitIncrement(16);
  }
}
