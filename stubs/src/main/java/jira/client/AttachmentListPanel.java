// Stand-in for the host application's panel holding an attachments list, written from its callers.
package jira.client;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class AttachmentListPanel extends JPanel {
  public AttachmentListPanel() {
    super(new BorderLayout());
  }
}
