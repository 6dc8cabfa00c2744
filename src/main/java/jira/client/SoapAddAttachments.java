/*
 * Uploads a task's files as attachments to one issue in a single SOAP call. Each file is read
 * fully into memory. A file that cannot be read is logged and left out. If no file could be read,
 * the task is cancelled and no call is made. Either way the task is then marked completed, unless
 * the upload throws first.
 */
package jira.client;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

public class SoapAddAttachments extends SoapCallTemplate {
  private final UploadAttachmentsTask task;

  public SoapAddAttachments(AuthContext context, UploadAttachmentsTask task) {
    super(context, task.getStore());
    this.task = task;
  }

  @Override
  protected void executeRequest() {
    List files = task.getFiles();
    List fileNames = Collections15.arrayList();
    List fileBodies = Collections15.arrayList();
    for (Iterator ii = files.iterator(); ii.hasNext();) {
      File file = (File) ii.next();
      try {
        // The name and body are added only after the read succeeds, so index i in both lists
        // always refers to the same file.
        byte[] body = SizeFormat.readBytes(file);
        fileNames.add(file.getName());
        fileBodies.add(body);
      } catch (IOException e) {
        Log.warn("cannot upload file " + file, e);
      }
    }
    if (fileNames.size() > 0) {
      String[] names = (String[]) fileNames.toArray(new String[fileNames.size()]);
      byte[][] bodies = (byte[][]) fileBodies.toArray(new byte[fileBodies.size()][]);

      Boolean success = (Boolean) callSoapOptional("addAttachmentsToIssue", Boolean.class, task.getIssueKey(), names, bodies);
      // A null reply counts as failure, so the server must return an explicit true; the exception
      // also skips markCompleted.
      if (success == null || !success) {
        throw new JiraUploadException("cannot upload attachments", "Cannot Upload Attachments", "", ErrorCategory.ATTACHMENTS_UPLOAD);
      }
    } else {
      task.cancel();
    }
    task.markCompleted();
  }

  @Override
  protected void prepareRequest() {
  }
}
