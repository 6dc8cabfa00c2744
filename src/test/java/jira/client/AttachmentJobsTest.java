/*
 * Runs one scripted session on issue DEMO-2 that attaches two temporary files and a text note,
 * then renames one file, deletes the other, commits, and drops a further file on the issue. It
 * checks the printed output rather than the server's data. The editor's attachment list is printed
 * as "[] of [...]", which lets the test follow the names before and after the edits.
 */
package jira.client;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.*;

public class AttachmentJobsTest extends StandinJobs {
  /**
   * Writes "content of <name>" into a file of that name in the system temp directory and returns
   * its path. An existing file with the same name is overwritten, so repeated runs start from the
   * same content.
   */
  private static String file(String name) throws IOException {
    File file = new File(System.getProperty("java.io.tmpdir"), name);
    FileWriter writer = new FileWriter(file);
    writer.write("content of " + name);
    writer.close();
    return file.getPath();
  }

  @Test
  public void attachedTextAndFilesAreRenamedDeletedAndCommittedAsLocalAttachments() throws Exception {
    String out = run("admin", "admin", "sync", "choose " + file("a16-report.log") + " " + file("a16-shot.png"),
      "action Jira.Attachments.AttachFile DEMO-2", "action Jira.Attachments.AttachText DEMO-2",
      "dialog attachment_name notes.txt", "dialog type Ship_on_Friday", "dialog ok",
      "action Edit.EditArtifact DEMO-2", "edit attachments", "edit attachments a16-report.log",
      "answer final.log", "action Jira.Attachments.Editor.Rename", "edit attachments a16-shot.png",
      "action Jira.Attachments.Editor.Delete", "edit attachments", "action Edit.Commit",
      "drop DEMO-2 " + file("a16-dropped.txt"), "local DEMO-2");
    // the form's name, not a fixed one
    assertTrue(out, out.contains("attachments = [] of [a16-report.log, a16-shot.png, notes.txt]"));
    // After the rename and delete steps the list holds only final.log and notes.txt. For example,
    // a16-report.log became final.log and a16-shot.png is gone.
    assertTrue(out, out.contains("attachments = [] of [final.log, notes.txt]"));
    assertTrue(out, out.contains("jira:attachment:name = final.log"));
    // A dropped file keeps its own file name as the attachment name.
    assertTrue(out, out.contains("jira:attachment:name = a16-dropped.txt"));
    // A removed flag is expected in the local values after the delete step.
    assertTrue(out, out.contains("sys:removed = true"));
    assertTrue(out, out.contains("sys:syncState = EDITED"));
  }
}
