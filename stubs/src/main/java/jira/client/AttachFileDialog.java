// Stand-in for the host application's "attach file from disk" dialog, written from its callers.
package jira.client;

import java.io.File;

public class AttachFileDialog {
  /**
   * Lets the user pick files and passes each one to the callback under its own name.
   */
  public static void show(ActionContext context, Configuration config, DialogManager dialogs, AttachmentCallback callback) {
    Configuration state = config != null ? config : dialogs != null ? dialogs.getConfig("attachFile") : null;
    File[] files = FileDialogs.chooseFiles(context.getComponent(), state, true, 0);
    if (files == null)
      return;
    for (File file : files)
      callback.attach(file, file.getName());
  }
}
