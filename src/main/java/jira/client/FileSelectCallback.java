/*
 * File callback that attaches a chosen file, with its title, to the items of an issue selection
 * through a write handler.
 */
package jira.client;

import java.io.File;

class FileSelectCallback implements FileCallback {
  final WriteHandler callback;
  final IssueSelection context;
  final AttachTextSupport owner;

  FileSelectCallback(AttachTextSupport owner, WriteHandler callback, IssueSelection context) {
    this.owner = owner;
    this.callback = callback;
    this.context = context;
  }

  @Override
  public void onFileSelected(File file, String title) {
    // Every item in the selection's item list receives the same file and title.
    AttachmentSupport.addAttachments(callback, context.getItemList(), file, title);
  }
}
