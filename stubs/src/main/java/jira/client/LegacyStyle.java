// Stand-in for the host application's look of editor panes (LegacyStyle), written from its callers.
package jira.client;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class LegacyStyle {
  public static final Border BORDER = BorderFactory.createEmptyBorder();

  private LegacyStyle() {
  }

  /**
   * The stand-in look is never active.
   */
  public static boolean isActive() {
    return false;
  }

  public static void styleComponent(JComponent component) {
  }

  public static void styleSplitter(SplitContainer splitter) {
  }

  public static Border createBorder() {
    return BORDER;
  }
}
