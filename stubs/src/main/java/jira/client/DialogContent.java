// Stand-in for the host application's content of an edit dialog (apply, changes, save), written from its callers.
package jira.client;

import javax.swing.JComponent;

public interface DialogContent {
  JComponent getComponent();

  /**
   * Shows the saved state again.
   */
  void applyChanges();

  boolean hasChanges();

  void save();

  void dispose();
}
