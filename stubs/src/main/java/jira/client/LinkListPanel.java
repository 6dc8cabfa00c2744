// Stand-in for the host application's panel listing issue links, written from its callers.
package jira.client;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class LinkListPanel extends JPanel {
  public LinkListPanel() {
    super(new BorderLayout());
  }
}
