package jira.client;

import java.io.File;
import java.nio.charset.Charset;

import org.almworks.util.detach.DetachComposite;

/**
 * The "attach text" dialog: the attachment form (name, charset, pasted text) with its Attach
 * action, shown through the host's dialog builder; the written file goes to the callback under the
 * typed name.
 */
public class AttachTextDialog {
  private AttachTextDialog() {
  }

  public static void show(final DialogBuilder builder, Object attachmentContext, DialogManager dialogs,
    final AttachmentCallback callback)
  {
    // the form remembers its name and charset in the connection's settings, else the dialog's
    Configuration state = attachmentContext instanceof IssueSource
      ? ((IssueSource) attachmentContext).getConfig("attachments", "attachText") : dialogs.getConfig(builder.getId());
    // The form's default charset is UTF-8.
    AttachmentForm form = AttachmentForm.create(new DetachComposite(), state, new DefaultCharset(Charset.forName("UTF-8")));
    builder.setTitle("Attach Text");
    builder.setContent(form.getComponent());
    // The OK action hands the written file and its typed name to the callback.
    builder.setOkAction(new AttachAction(form, "Attach Text", new FileCallback() {
      public void onFileSelected(File file, String title) {
        callback.attach(file, title);
      }
    }));
    // The dialog is shown only after its title, content and OK action are set.
    builder.show();
  }
}
