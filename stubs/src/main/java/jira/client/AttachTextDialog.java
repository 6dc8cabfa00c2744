// Stand-in for the host application's "attach text" dialog, written from its callers.
package jira.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AttachTextDialog {
  /**
   * Asks for a text, writes it to a temporary file in UTF-8 and passes the file to the callback.
   */
  public static void show(DialogBuilder builder, Object attachmentContext, DialogManager dialogs, AttachmentCallback callback) {
    JTextArea area = new JTextArea(10, 40);
    int answer = JOptionPane.showConfirmDialog(null, new JScrollPane(area), "Attach Text", JOptionPane.OK_CANCEL_OPTION);
    if (answer != JOptionPane.OK_OPTION)
      return;
    try {
      File file = File.createTempFile("attachment", ".txt");
      Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
      try {
        writer.write(area.getText());
      } finally {
        writer.close();
      }
      callback.attach(file, "text.txt");
    } catch (IOException e) {
      JOptionPane.showMessageDialog(null, e.getMessage());
    }
  }
}
