// Stand-in for the host application's setup of text components, written from its callers.
package jira.client;

import javax.swing.JTextArea;

public class TextComponentHelper {
  public static void setupTextArea(JTextArea area) {
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
  }

  /**
   * Sets up the usual editing behaviour of a text component.
   */
  public static void install(javax.swing.text.JTextComponent component) {
    // dragging needs a display; a headless run edits without it
    if (!java.awt.GraphicsEnvironment.isHeadless())
      component.setDragEnabled(true);
  }
}
