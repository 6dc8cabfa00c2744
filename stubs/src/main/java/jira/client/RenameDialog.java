// Stand-in for the host application's dialog asking a new attachment name, written from its callers.
package jira.client;

import javax.swing.JOptionPane;

public class RenameDialog {
  public static boolean isAvailable(PropertyMap store) {
    return store != null;
  }

  /**
   * The entered name, or null when cancelled.
   */
  public static String askName(ActionContext context, PropertyMap store, Object attachmentContext, String oldName) {
    return JOptionPane.showInputDialog(context.getComponent(), "New name:", oldName);
  }
}
