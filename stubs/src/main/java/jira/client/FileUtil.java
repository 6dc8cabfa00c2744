// Stand-in for the host application's file helpers.
package jira.client;

import java.io.File;

public class FileUtil {
  public static boolean isReadable(File file) {
    return file != null && file.isFile() && file.canRead();
  }
}
