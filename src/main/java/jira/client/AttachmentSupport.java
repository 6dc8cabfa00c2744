package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBIdentifiedObject;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;

import java.io.File;
import java.util.List;

/**
 * Adds local files to issues as attachment items that are not yet uploaded: an attachment item of
 * the issue with the local file's path and the name to upload it under, and no server address.
 */
class AttachmentSupport {
  /**
   * Creates an attachment item of the issue pointing at the local file; the issue is changed here.
   */
  static Item addAttachment(Item issue, File file, String name) {
    // The attachment is created in the issue's transaction, so it is written together with the
    // issue's change.
    Item attachment = issue.getTransaction().create(AttachmentAttributes.attachmentType);
    attachment.setValue(AttachmentAttributes.attachmentRef, issue);
    // A local file path with no attachment URL is what isLocal tests for, so this attachment
    // counts as not yet uploaded.
    attachment.setValue(AttachmentAttributes.localFileAttribute, file.getPath());
    attachment.setValue(AttachmentAttributes.name, name);
    // The issue is marked as locally changed so that its upload picks up the new attachment.
    issue.markLocalChange();
    return attachment;
  }

  /**
   * Adds the file to each of the issues (item ids), one write each.
   */
  static void addAttachments(WriteHandler handler, List items, File file, String name) {
    // Each element must be a Long item id; anything else fails the cast.
    for (Object item : items)
      handler.write(new FileAttachCallback((Long) item, file, name));
  }

  /**
   * The issue's attachment items that are not removed (server and local), in the order stored.
   */
  static LongArray attachmentsOf(DBReader reader, final long issue) {
    // Items are matched by the type's id string rather than by object, because the type is read
    // back as an id.
    final String typeId = ((DBIdentifiedObject) AttachmentAttributes.attachmentType).getId();
    return reader.query(new DP() {
      public boolean accept(long item, DBReader r) {
        Long type = r.getValue(item, DBAttribute.TYPE);
        // Items without a type are never accepted.
        DBIdentifiedObject object = type == null ? null : r.getObject(type);
        return object != null && object.getId().equals(typeId)
          && Long.valueOf(issue).equals(r.getValue(item, AttachmentAttributes.attachmentRef))
          && !Boolean.TRUE.equals(r.getValue(item, Transaction.REMOVED));
      }
    }).copyItemsSorted();
  }

  /**
   * An attachment item that is only here: a local file and no server address.
   */
  static boolean isLocal(DBReader reader, long attachment) {
    // Both conditions must hold; an attachment that already has a server URL is not local even if
    // it also has a file.
    return reader.getValue(attachment, AttachmentAttributes.localFileAttribute) != null
      && reader.getValue(attachment, AttachmentAttributes.attachmentUrl) == null;
  }
}
