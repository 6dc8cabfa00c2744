// Stand-in for the host application's main window: the component that notices are shown on.
package jira.client;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MainWindow {
  private final JComponent component = new JPanel();

  public JComponent getComponent() {
    return component;
  }
}
