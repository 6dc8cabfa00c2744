// Stand-in for the host application's work area (its directories on disk), written from its callers.
package jira.client;

import java.io.File;

import org.almworks.util.Log;

public class WorkArea {
  private final File home;

  public WorkArea(File home) {
    this.home = home;
  }

  /**
   * The directory for cached downloads, created when missing.
   */
  public File getCacheDir() {
    File dir = new File(home, "cache");
    if (!dir.isDirectory() && !dir.mkdirs())
      Log.warn("cannot create " + dir);
    return dir;
  }
}
