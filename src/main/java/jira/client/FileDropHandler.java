/*
 * Drop handler that accepts any source and flavor, and attaches each file it holds to the drop
 * writer's target.
 */
package jira.client;

import java.io.File;

class FileDropHandler extends AbstractDropHandler {
  private final File[] files;

  FileDropHandler(File[] tfiles) {
    files = tfiles;
  }

  @Override
  public void dropInto(DropContext context, DropSource source, DropResults results) {
    // Hands itself to the source's process call instead of writing anything here.
    source.process(this);
  }

  public boolean canDrop(DropSource source) {
    return true;
  }

  @Override
  public boolean canImport(DropFlavor flavor) {
    return true;
  }

  public void saveFiles(DropWriter attachments) {
    for (File f : files) {
      // Each file is attached to the same target under its own file name.
      AttachmentSupport.addAttachment(attachments.getTarget(), f, f.getName());
    }
  }
}
