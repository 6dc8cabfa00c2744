// Stand-in for the host application's user chooser for the assignee, written from its callers.
package jira.client;

import javax.swing.JTextField;

public class AssigneeSelector extends JTextField {
  public AssigneeSelector() {
  }
}
