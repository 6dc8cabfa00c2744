/*
 * Checks when the delete-attachment action is enabled and how it names itself. Each check builds
 * an update context that holds the attachments model, a property store carrying an item id, and
 * the selected attachments.
 */
package jira.client;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UiRulesTest {
  private static PendingAttachment pending(String name) throws Exception {
    // Each pending attachment gets a real temporary file, which is removed when the JVM exits.
    File file = File.createTempFile("ui-rules", ".txt");
    file.deleteOnExit();
    return new PendingAttachment(file, name);
  }

  private static UpdateContext context(PropertyMap store, List selected) {
    UpdateContext context = new UpdateContext();
    context.putSourceObject(AttachmentsModel.ROLE, AttachmentsModel.INSTANCE);
    context.putSourceObject(AttachmentsModel.STORE_ROLE, store);
    context.putSourceObject(AttachmentBase.ROLE, selected);
    return context;
  }

  private static PropertyMap storeOfItem(long item) {
    PropertyMap store = new PropertyMap();
    store.put(ModelUtil.ITEM, item);
    return store;
  }

  @Test
  public void attachmentActionsNeedAStoredItem() throws Exception {
    DeleteAttachmentAction delete = new DeleteAttachmentAction("Delete Attachment");
    List selected = Collections.singletonList(pending("a.txt"));
    // With the same selection, item id 0 in the store disables the action and id 5 enables it.
    assertFalse(delete.isEnabled(context(storeOfItem(0), selected)));
    assertTrue(delete.isEnabled(context(storeOfItem(5), selected)));
  }

  @Test
  public void deleteNeedsLocalAttachmentsNotYetRemoved() throws Exception {
    DeleteAttachmentAction delete = new DeleteAttachmentAction("Delete Attachment");
    PendingAttachment a = pending("a.txt");
    PropertyMap store = storeOfItem(5);
    assertFalse(delete.isEnabled(context(store, Collections.emptyList())));
    UpdateContext two = context(store, Arrays.asList(a, pending("b.txt")));
    assertTrue(delete.isEnabled(two));
    // Selecting two attachments makes the action's name plural.
    assertEquals("Delete Attachments", two.getPresentationProperty(PresentationKey.NAME));
    // Once the attachment is listed under the model's removed key, deleting it again is disabled.
    store.put(AttachmentsModel.INSTANCE.removedKey, Collections.singletonList(a));
    assertFalse(delete.isEnabled(context(store, Collections.singletonList(a))));
  }
}
