// Stand-in for the host application's manager of downloaded files, written from its callers.
package jira.client;

public class DownloadManager {
  private final java.util.Map<Long, DownloadedFile> files = org.almworks.util.Collections15.hashMap();

  public synchronized void put(long item, DownloadedFile file) {
    files.put(item, file);
  }

  /**
   * The file downloaded for the item, or null.
   */
  public synchronized DownloadedFile getDownloadedFile(long item) {
    return files.get(item);
  }
}
