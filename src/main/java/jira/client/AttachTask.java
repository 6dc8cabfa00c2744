/*
 * A Runnable that carries the values captured by AttachAction. When it runs, it passes them,
 * together with the action's name and callback, to AttachTextSupport.attachText.
 */
package jira.client;

import java.io.File;
import java.nio.charset.Charset;

class AttachTask implements Runnable {
  final DialogOwner project;
  final File file;
  final String attachmentName;
  final String content;
  final Charset charset;
  final AttachAction action;

  AttachTask(AttachAction action, DialogOwner project, File file, String attachmentName, String content, Charset charset) {
    this.action = action;
    this.project = project;
    this.file = file;
    this.attachmentName = attachmentName;
    this.content = content;
    this.charset = charset;
  }

  @Override
  public void run() {
    AttachTextSupport.attachText(project, action.name, file, attachmentName, content, charset, action.callback);
  }
}
