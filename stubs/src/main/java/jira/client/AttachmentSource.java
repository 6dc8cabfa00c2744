// Stand-in for the host application's source of an attachment's file: the stored item, and the file the
// download manager holds for it.
package jira.client;

public interface AttachmentSource {
  long getItemId();

  default DownloadedFile getDownloadedFile(DownloadManager manager) {
    return manager == null ? null : manager.getDownloadedFile(getItemId());
  }
}
