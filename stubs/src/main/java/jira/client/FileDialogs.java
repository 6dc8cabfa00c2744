// Stand-in for the host application's file choosers that remember their folder, written from its callers.
package jira.client;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

import org.almworks.util.TypedKey;

public class FileDialogs {
  private static final TypedKey<String> LAST_DIR = TypedKey.create("lastDir", String.class);

  /**
   * Shows a chooser for files (selection mode as in JFileChooser); null when cancelled.
   */
  public static File[] chooseFiles(Component parent, Configuration config, boolean multiple, int mode) {
    JFileChooser chooser = new JFileChooser();
    chooser.setMultiSelectionEnabled(multiple);
    chooser.setFileSelectionMode(mode);
    String dir = config == null ? null : (String) config.getSetting(LAST_DIR);
    if (dir != null)
      chooser.setCurrentDirectory(new File(dir));
    if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
      return null;
    File[] files = multiple ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
    if (config != null && files.length > 0 && files[0].getParentFile() != null)
      config.setSetting(LAST_DIR, files[0].getParentFile().getPath());
    return files;
  }
}
