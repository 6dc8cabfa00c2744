// Stand-in for the host application's painting helpers, written from its callers.
package jira.client;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class GraphicsUtil {
  /**
   * Turns on text antialiasing.
   */
  public static void setupRendering(Graphics g) {
    if (g instanceof Graphics2D)
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
  }
}
