// Stand-in for the host application's record of a downloaded file.
package jira.client;

import java.io.File;

public class DownloadedFile {
  private final File file;
  private final String fileName;
  private final DownloadState state;

  public DownloadedFile(File file, String fileName, DownloadState state) {
    this.file = file;
    this.fileName = fileName;
    this.state = state;
  }

  public File getFile() {
    return file;
  }

  public String getFileName() {
    return fileName;
  }

  public DownloadState getState() {
    return state;
  }
}
