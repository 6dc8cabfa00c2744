/*
 * Base for attachment actions. It resolves the action name through Terms and re-evaluates
 * availability whenever the attachments model in the context changes.
 */
package jira.client;

import javax.swing.Icon;

abstract class AttachmentAction extends BaseAction {
  protected AttachmentAction(String name) {
    this(name, null);
  }

  protected AttachmentAction(String name, Icon icon) {
    super(Terms.resolve(name), icon);
    // Watching the model role makes customUpdate run again whenever the context's attachments
    // model changes.
    watchRole(AttachmentsModel.ROLE);
  }

  protected void customUpdate(UpdateContext context) {
    AttachmentsModel model = (AttachmentsModel) context.getSourceObject(AttachmentsModel.ROLE);
    // The action is enabled only when the store belongs to a saved item, that is, one with an id
    // greater than zero.
    CantPerform.check(ModelUtil.getItemId(((PropertyMap) context.getSourceObject(AttachmentsModel.STORE_ROLE))) > 0);
  }
}
