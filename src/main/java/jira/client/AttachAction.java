/*
 * Defines the "Attach" UI action for pasted text. It is enabled only when the attachment form has
 * a charset selected and non-empty text. When performed, it collects the name, text, charset, the
 * source's file and the dialog owner, and starts an AttachTask on the background thread gate.
 */
package jira.client;

import java.io.File;
import java.nio.charset.Charset;

class AttachAction extends SimpleUiAction {
  private final AttachmentForm form;
  final String name;
  final FileCallback callback;

  public AttachAction(AttachmentForm form, String name, FileCallback callback) {
    super("Attach");
    this.form = form;
    this.name = name;
    this.callback = callback;
  }

  protected void checkEnabled(UpdateContext ctx) {
    // Hands the encoding model and the text document to the update request's watch calls before
    // the checks below read them.
    form.saveState(ctx.getUpdateRequest());
    ActionChecks.notNull(form.getCharset());
    ActionChecks.condition(form.hasText());
  }

  protected void perform(ActionContext ctx) {
    String nameText = form.getNameField().getText();
    String text = form.getText();
    Charset charset = form.getCharset();
    FileSource submitSource = (FileSource)ctx.getSourceObject(FileSource.ROLE);
    File file = submitSource.getFile();
    DialogOwner parent = (DialogOwner)ctx.getSourceObject(DialogOwner.ROLE);
    // All form values are read here, before the hand-off, so the background task never touches the
    // Swing components.
    ThreadGate.BACKGROUND.execute(new AttachTask(this, parent, file, nameText, text, charset));
  }
}
