// Stand-in for the host application's callback of attachment dialogs, written from its callers.
package jira.client;

import java.io.File;

public interface AttachmentCallback {
  void attach(File file, String name);
}
