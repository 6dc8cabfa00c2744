/*
 * Opens the attach-file dialog and wires it to a callback that adds the chosen file to the current
 * store's attachments.
 */
package jira.client;

import javax.swing.Icon;

final class AttachFromDiskAction extends AttachmentAction {
  AttachFromDiskAction(String name, Icon icon) {
    super(name, icon);
  }

  protected void doPerform(ActionContext context) {
    PropertyMap dbStore = (PropertyMap) context.getSourceObject(AttachmentsModel.STORE_ROLE);
    AttachmentsModel model = (AttachmentsModel) context.getSourceObject(AttachmentsModel.ROLE);
    // The callback captures this model and store, so the file picked in the dialog lands in the
    // same store the action was invoked on.
    AttachFileDialog.show(context, null, (DialogManager) context.getSourceObject(DialogManager.ROLE), new AttachFromDiskCallback(this, model, dbStore));
  }
}
