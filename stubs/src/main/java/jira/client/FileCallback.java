// Stand-in for the host application's callback receiving a chosen or written file, written from its callers.
package jira.client;

import java.io.File;

public interface FileCallback {
  void onFileSelected(File file, String title);
}
