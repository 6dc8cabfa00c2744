/*
 * Refreshes the attachment list panel when the store's attachment list changes or its refresh flag
 * is set. It keeps a private copy of the last list shown to detect changes.
 */
package jira.client;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.Collections15;

class AttachmentsPanelRefresher implements UpdateListener {
  /**
   * Stays null until the first update, which always forces a refresh.
   */
  private List cachedAttachments;

  final PropertyMap store;
  final ListView listView;
  final ListLayout layout;
  final JComponent panel;
  final AttachmentListPanel container;
  final AttachmentsModel model;

  AttachmentsPanelRefresher(AttachmentsModel model, PropertyMap store, ListView listView, ListLayout layout, JComponent panel, AttachmentListPanel container) {
    this.model = model;
    this.store = store;
    this.listView = listView;
    this.layout = layout;
    this.panel = panel;
    this.container = container;
    cachedAttachments = null;
  }

  @Override
  public void onUpdate() {
    List attachments = (List) store.get(model.attachmentsKey);
    Boolean reset = (Boolean) store.get(model.refreshKey);
    // A refresh happens on the first update, when the list's contents differ from the copy, or
    // when the refresh flag is true.
    if (cachedAttachments == null || !cachedAttachments.equals(attachments) || (reset != null && reset)) {
      if (cachedAttachments == null) cachedAttachments = Collections15.arrayList();
      cachedAttachments.clear();
      // The contents are copied rather than the reference kept, so later changes to the stored
      // list still compare as different.
      cachedAttachments.addAll(attachments);
      listView.setItems(attachments);
      // The flag is cleared so the next update refreshes only if the list changes or someone sets
      // the flag again.
      store.put(model.refreshKey, false);
      int width = 100;
      int h = layout.getPreferredHeight(width);
      // Height is capped at 150: for example, a preferred height of 240 at width 100 gives a
      // 100×150 preferred size.
      panel.setPreferredSize(new Dimension(width, Math.min(150, h)));
      // The whole container is hidden when there are no attachments.
      container.setVisible(!attachments.isEmpty());
      container.revalidate();
      container.repaint();
    }
  }
}
