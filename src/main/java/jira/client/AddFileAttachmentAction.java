/*
 * Lets the user pick one or more files through a file dialog and queues each one as a new pending
 * attachment in the attachments model for the current store. The store and the model come from the
 * action context. An issue connection must exist before the dialog opens. Cancelling the dialog
 * adds nothing.
 */
package jira.client;

import java.io.File;

import javax.swing.Icon;

final class AddFileAttachmentAction extends AttachmentAction {
  AddFileAttachmentAction(String name, Icon icon) {
    super(name, icon);
  }

  protected void doPerform(ActionContext context) {
    PropertyMap store = (PropertyMap) context.getSourceObject(AttachmentsModel.STORE_ROLE);
    AttachmentsModel attachments = (AttachmentsModel) context.getSourceObject(AttachmentsModel.ROLE);
    // CantPerform aborts the action here if the store has no issue connection, so the dialog is
    // never shown without one.
    IssueSource issue = (IssueSource) CantPerform.checkNotNull(ModelUtil.getConnection(IssueSource.class, store));
    final Configuration cnf = issue.getConfig("attachments", "attachFile");
    // The chooser is configured from the issue's "attachments"/"attachFile" settings and returns
    // null when the user cancels.
    File[] file = FileDialogs.chooseFiles(context.getComponent(), cnf, true, 0);
    if (file != null) {
      PendingAttachment[] pending = new PendingAttachment[file.length];
      for(int i = 0; i < file.length; i++) {
        // Each file is offered under its own file name; the user can rename it later.
        pending[i] = new PendingAttachment(file[i], file[i].getName());
      }
      // All chosen files go to the model in one call rather than one call per file.
      attachments.addAttachments(store, pending);
    }
  }
}
