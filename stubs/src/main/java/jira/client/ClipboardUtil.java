// Stand-in for the host application's clipboard access, written from its callers.
package jira.client;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

public class ClipboardUtil {
  /**
   * The system (or, when selection is true, the selection) clipboard contents; null when there is none.
   */
  public static Transferable getContents(boolean selection) {
    if (GraphicsEnvironment.isHeadless())
      return null;
    Clipboard clipboard = selection ? Toolkit.getDefaultToolkit().getSystemSelection() : Toolkit.getDefaultToolkit().getSystemClipboard();
    try {
      return clipboard == null ? null : clipboard.getContents(null);
    } catch (IllegalStateException e) {
      return null;
    }
  }
}
