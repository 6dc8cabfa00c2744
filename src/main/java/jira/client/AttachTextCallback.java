/*
 * Adds a file produced by the attach-text dialog to the captured store as one pending attachment,
 * under the given name.
 */
package jira.client;

import java.io.File;

class AttachTextCallback implements AttachmentCallback {
  final AttachmentsModel model;
  final PropertyMap store;
  final AttachTextAction action;

  AttachTextCallback(AttachTextAction action, AttachmentsModel model, PropertyMap store) {
    this.action = action;
    this.model = model;
    this.store = store;
  }

  @Override
  public void attach(File pending, String name) {
    PendingAttachment attachment = new PendingAttachment(pending, name);
    // One attachment per call; the model owns the list it is added to.
    model.addAttachment(store, attachment);
  }
}
