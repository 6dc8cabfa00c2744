// Stand-in for the host application's panel that tracks the width of its scroll pane, written from its callers.
package jira.client;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ScrollablePanel extends JPanel {
  public ScrollablePanel(JComponent content) {
    super(new BorderLayout());
    add(content, BorderLayout.CENTER);
  }
}
