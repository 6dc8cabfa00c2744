package jira.client;

import java.io.File;
import java.util.List;

/**
 * "Attach Files": adds chosen files to every selected issue.
 */
class AttachFilesSupport {
  /**
   * With a null list the user chooses the files; each file is attached under its own name.
   */
  static void attachFiles(ActionContext context, IssueSelection selection, List files) {
    File[] chosen;
    if (files == null) {
      IssueSource source = selection.getItems().getCommonSource(IssueSource.class);
      // With no common source among the selected issues, the chooser gets no configuration.
      Configuration config = source != null ? source.getConfig("attachments", "attachFile") : null;
      chosen = FileDialogs.chooseFiles(context.getComponent(), config, true, 0);
      // A null result ends the action without attaching anything.
      if (chosen == null)
        return;
    } else
      chosen = (File[]) files.toArray(new File[files.size()]);
    WriteHandler handler = (WriteHandler) context.getSourceObject(WriteHandler.ROLE);
    // Every file goes to every selected issue, with one write per file.
    for (File file : chosen)
      AttachmentSupport.addAttachments(handler, selection.getItemList(), file, file.getName());
  }
}
