// Stand-in for the host application's file choosers that remember their folder, written from its callers.
package jira.client;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

import org.almworks.util.TypedKey;

public class FileDialogs {
  private static final TypedKey<String> LAST_DIR = TypedKey.create("lastDir", String.class);
  private static File[] chosen;

  /**
   * The files the next chooser takes in place of a user (the host's automation, the choose command).
   */
  public static synchronized void chooseNext(File[] files) {
    chosen = files;
  }

  private static synchronized File[] takeChosen() {
    File[] files = chosen;
    chosen = null;
    return files;
  }

  /**
   * Shows a chooser for files (selection mode as in JFileChooser); null when cancelled.
   */
  public static File[] chooseFiles(Component parent, Configuration config, boolean multiple, int mode) {
    File[] answer = takeChosen();
    if (answer != null) {
      if (config != null && answer.length > 0 && answer[0].getAbsoluteFile().getParentFile() != null)
        config.setSetting(LAST_DIR, answer[0].getAbsoluteFile().getParentFile().getPath());
      return answer;
    }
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
