package jira.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.swing.JOptionPane;

import org.almworks.util.Log;

/**
 * Writes a pasted text to a file in the chosen charset and hands the file on as an attachment.
 */
class AttachTextSupport {
  /**
   * Runs off the AWT thread; on a write failure the user is told and the callback is not called.
   */
  static void attachText(DialogOwner owner, String actionName, File file, String attachmentName, String content,
    Charset charset, FileCallback callback)
  {
    try {
      // FileOutputStream creates the file or truncates it.
      Writer writer = new OutputStreamWriter(new FileOutputStream(file), charset);
      try {
        writer.write(content);
      } finally {
        // Closing in finally releases the file even when the write fails; a failing close is
        // reported like a failing write.
        writer.close();
      }
    } catch (IOException e) {
      Log.warn("cannot write " + file, e);
      // With no owner, the message dialog has no parent component.
      JOptionPane.showMessageDialog(owner != null ? owner.getComponent() : null, "Cannot write file " + file + ": " + e.getMessage(), actionName, JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Reached only after the text was written and the file closed.
    callback.onFileSelected(file, attachmentName);
  }
}
