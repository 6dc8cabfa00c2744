/*
 * Receives a file and name from an attach dialog and adds it as a pending attachment to the store
 * captured at construction.
 */
package jira.client;

import java.io.File;

class AttachFromDiskCallback implements AttachmentCallback {
  final AttachmentsModel model;
  final PropertyMap store;

  final AttachFromDiskAction action;

  AttachFromDiskCallback(AttachFromDiskAction action, AttachmentsModel model, PropertyMap store) {
    this.action = action;
    this.model = model;
    this.store = store;
  }

  @Override
  public void attach(File pending, String name) {
    PendingAttachment attachment = new PendingAttachment(pending, name);
    // Each call adds exactly one attachment, under the name the dialog supplied.
    model.addAttachment(store, attachment);
  }
}
