/*
 * Root panel of AttachmentForm, which triggers the form's focus-and-paste step when it joins a
 * component hierarchy.
 */
package jira.client;

import java.awt.LayoutManager;

import javax.swing.JPanel;

class AttachmentPanel extends JPanel {
  private boolean attached = false;
  final AttachmentForm owner;

  AttachmentPanel(AttachmentForm owner, LayoutManager layout) {
    super(layout);
    this.owner = owner;
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // The flag makes the paste run once per attachment. removeNotify clears it, so a panel that is
    // removed and then added again pastes again.
    if (attached)
      return;
    attached = true;
    owner.focusAndPaste();
  }

  @Override
  public void removeNotify() {
    super.removeNotify();
    attached = false;
  }
}
