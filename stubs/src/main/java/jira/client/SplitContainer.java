// Stand-in for the host application's split pane of two components, written from its callers.
package jira.client;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class SplitContainer extends JSplitPane {
  public SplitContainer(JComponent first, JComponent second, boolean horizontal, double proportion) {
    super(horizontal ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT, first, second);
    setResizeWeight(proportion);
  }
}
