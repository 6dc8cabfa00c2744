/*
 * Opens the attach-text dialog for the current store and hands it a callback that adds the
 * resulting file as a pending attachment.
 */
package jira.client;

import javax.swing.Icon;

final class AttachTextAction extends AttachmentAction {
  AttachTextAction(String name, Icon icon) {
    super(name, icon);
  }

  protected void doPerform(ActionContext context) {
    PropertyMap dbStore = (PropertyMap) context.getSourceObject(AttachmentsModel.STORE_ROLE);
    AttachmentsModel model = (AttachmentsModel) context.getSourceObject(AttachmentsModel.ROLE);
    // The dialog is built from the "jira.attachText" builder spec.
    DialogBuilder attachTextSpec = ((DialogFactory) context.getSourceObject(DialogFactory.ROLE)).createBuilder("jira.attachText");
    DialogManager component = (DialogManager) context.getSourceObject(DialogManager.ROLE);
    // The model supplies the attachment context for this store, and the callback adds the produced
    // file back into that same store.
    AttachTextDialog.show(attachTextSpec, model.getAttachmentContext(dbStore), component, new AttachTextCallback(this, model, dbStore));
  }
}
