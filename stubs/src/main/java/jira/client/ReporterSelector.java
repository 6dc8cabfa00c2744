// Stand-in for the host application's user chooser for the reporter, written from its callers.
package jira.client;

import javax.swing.JTextField;

public class ReporterSelector extends JTextField {
  public ReporterSelector() {
  }

  private int recentCount;

  /**
   * How many recent choices the selector offers.
   */
  public void setRecentCount(int count) {
    recentCount = count;
  }
}
