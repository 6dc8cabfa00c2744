// Stand-in for the host application's dialog asking a new attachment name, written from its callers.
package jira.client;

import javax.swing.JOptionPane;

public class RenameDialog {
  private static String answer;

  /**
   * The name the next dialog takes in place of a user (the host's automation, the answer command).
   */
  public static synchronized void answerNext(String name) {
    answer = name;
  }

  public static boolean isAvailable(PropertyMap store) {
    return store != null;
  }

  /**
   * The entered name, or null when cancelled.
   */
  public static String askName(ActionContext context, PropertyMap store, Object attachmentContext, String oldName) {
    synchronized (RenameDialog.class) {
      if (answer != null) {
        String name = answer;
        answer = null;
        return name;
      }
    }
    if (java.awt.GraphicsEnvironment.isHeadless())
      return null;
    return JOptionPane.showInputDialog(context.getComponent(), "New name:", oldName);
  }
}
