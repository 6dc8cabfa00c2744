// Stand-in for the host application's icon set, written from its callers.
package jira.client;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons {
  public static final Icon ATTACH_FILES = new ImageIcon();
  public static final Icon ATTACHMENT = new ImageIcon();
}
