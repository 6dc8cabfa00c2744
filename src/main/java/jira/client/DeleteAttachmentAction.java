/*
 * Deletes the selected attachments through the model. The action is enabled only for a saved item
 * when every selected attachment is local and not already marked removed. Its label is pluralised
 * by selection count.
 */
package jira.client;

import java.util.List;

final class DeleteAttachmentAction extends AttachmentAction {
  DeleteAttachmentAction(String name) {
    super(name);
    // Watching the selection makes availability and the label update as the selection changes.
    watchRole(AttachmentBase.ROLE);
  }

  @Override
  protected void customUpdate(UpdateContext context) {
    // Runs the base check first, so a store with an item id of 0 or less disables the action
    // before the selection is examined.
    super.customUpdate(context);
    List<AttachmentBase> selected = context.getSourceCollection(AttachmentBase.ROLE);
    CantPerform.checkNotEmpty(selected);
    AttachmentsModel attachments = (AttachmentsModel) context.getSourceObject(AttachmentsModel.ROLE);
    PropertyMap store = (PropertyMap) context.getSourceObject(AttachmentsModel.STORE_ROLE);
    List existing = (List) store.get(attachments.removedKey);
    for (AttachmentBase attachment : selected) {
      // One non-local attachment, or one already in the removed list, disables the action for the
      // whole selection.
      CantPerform.check(attachment.isLocal());
      if (existing != null) {
        CantPerform.check(!existing.contains(attachment));
      }
    }
    String title = "Delete Attachment";
    if (selected.size() > 1) {
      // Two or more selected attachments give "Delete Attachments"; one gives "Delete Attachment".
      title += "s";
    }
    context.putPresentationProperty(PresentationKey.NAME, Terms.resolve(title));
  }

  protected void doPerform(ActionContext context) {
    AttachmentsModel attachments = (AttachmentsModel) context.getSourceObject(AttachmentsModel.ROLE);
    PropertyMap store = (PropertyMap) context.getSourceObject(AttachmentsModel.STORE_ROLE);
    List<AttachmentBase> victims = context.getSourceCollection(AttachmentBase.ROLE);
    // The model receives the whole selection in one call.
    attachments.deleteAttachments(store, victims);
  }
}
