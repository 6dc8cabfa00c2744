/*
 * Write callback that, once the write context is ready, attaches a file under a given name to the
 * item with the stored id.
 */
package jira.client;

import java.io.File;

final class FileAttachCallback implements ItemWriteCallback {
  final long id;
  final File file;
  final String name;

  FileAttachCallback(long id, File file, String name) {
    this.id = id;
    this.file = file;
    this.name = name;
  }

  public void onFileReady(WriteContext result) {
    // forItem(id) targets the single item fixed at construction.
    AttachmentSupport.addAttachment(result.forItem(id), file, name);
  }

  public void onFinished(boolean cancelled) {

  }
}
