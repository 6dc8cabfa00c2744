/*
 * Renames one local, not-yet-removed attachment of a saved item through a dialog. The new name
 * goes to the model only if it differs from the current one.
 */
package jira.client;

import java.util.List;

final class RenameAttachmentAction extends AttachmentAction {
  RenameAttachmentAction(String name) {
    super(name);
    watchRole(AttachmentBase.ROLE);
  }

  @Override
  protected void customUpdate(UpdateContext context) {
    super.customUpdate(context);
    // Uses the single attachment under the attachment role.
    AttachmentBase attachment = (AttachmentBase) context.getSourceObject(AttachmentBase.ROLE);
    CantPerform.check(attachment.isLocal());
    AttachmentsModel m = (AttachmentsModel) context.getSourceObject(AttachmentsModel.ROLE);
    PropertyMap store = (PropertyMap) context.getSourceObject(AttachmentsModel.STORE_ROLE);
    // An attachment already in the store's removed list cannot be renamed.
    List existing = (List) store.get(m.removedKey);
    if (existing != null) {
      CantPerform.check(!existing.contains(attachment));
    }
    // Renaming must also be available for this store.
    CantPerform.check(RenameDialog.isAvailable(store));
  }

  protected void doPerform(ActionContext context) {
    AttachmentsModel m = (AttachmentsModel) context.getSourceObject(AttachmentsModel.ROLE);
    PropertyMap store = (PropertyMap) context.getSourceObject(AttachmentsModel.STORE_ROLE);
    AttachmentBase attachment = (AttachmentBase) context.getSourceObject(AttachmentBase.ROLE);
    String oldName = attachment.getName();
    // A null result means the dialog was cancelled.
    String uploadedFileName = RenameDialog.askName(context, store, m.getAttachmentContext(store), oldName);
    // An unchanged name is skipped, so the model is not called for a no-op rename.
    if (uploadedFileName != null && !uploadedFileName.equals(oldName)) {
      m.renameAttachment(store, attachment, uploadedFileName);
    }
  }
}
