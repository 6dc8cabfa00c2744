// Stand-in for the host application's form shown in a dialog, written from its callers.
package jira.client;

import javax.swing.JComponent;

public interface FormComponent {
  JComponent getComponent();

  void release();
}
