/*
 * Listens for text changes and writes the form's current name field text to the configuration
 * under ATTACHMENT_NAME_KEY. A form created later restores that name.
 */
package jira.client;

final class AttachmentNameSaver implements TextChangeListener {
  final Configuration settings;
  final AttachmentForm form;

  AttachmentNameSaver(Configuration settings, AttachmentForm form) {
    this.settings = settings;
    this.form = form;
  }

  @Override
  public void onChange() {
    settings.setSetting(AttachmentForm.ATTACHMENT_NAME_KEY, form.nameField.getText());
  }
}
