/*
 * Column loader that turns attachment items into Attachment2 values and marks items that have
 * attachments with a hint. One shared instance is registered under the attachments-list column
 * key. Each value is loaded by following the attachment's reference to its issue and resolving
 * that issue's connection.
 */
package jira.client;

import com.almworks.items.util.SyncAttributes;

import java.util.List;

import org.almworks.util.Util;

class AttachmentsColumn extends ColumnLoader {
  /**
   * The single instance is created before the column key below, which is built from it.
   */
  private static final AttachmentsColumn INSTANCE = new AttachmentsColumn();

  /**
   * The key is registered with the shared INSTANCE, so the column resolves to that loader.
   */
  static final ColumnKey ATTACHMENTS_LIST_COLUMN = ColumnKey.create(JiraKeys.NAMESPACE, "attachmentsList", INSTANCE);

  public static final ItemHint HAS_ATTACHMENTS_HINT = new ItemHint(Icons.ATTACHMENT, 0, "$(app.term.Artifact) has attachments");

  private AttachmentsColumn() {
    super(AttachmentAttributes.attachmentRef, Attachment2.class);
  }

  public Attachment2 loadAttachment(Item item, ServiceResolver resolver) {
    // Removed items produce no attachment value.
    if (item.isRemoved())
      return null;
    final JiraContext context = (JiraContext) resolver.getService(JiraContext.ROLE);
    final Item issuePointer = item.follow(AttachmentAttributes.attachmentRef);
    final IssueSource issue;
    if (issuePointer != null) {
      // A missing connection attribute defaults to 0, which is passed on to the connection manager
      // as is.
      final Long conn = issuePointer.getValue(SyncAttributes.CONNECTION, 0L);
      Connection x = ((Engine) resolver.getService(Engine.ROLE)).getConnectionManager().getConnection(conn);
      // If the connection is not an IssueSource, issue becomes null and fromRecord falls back to
      // Owners.NONE.
      issue = Util.castNullable(IssueSource.class, x);
    } else
      issue = null;
    return Attachment2.fromRecord(item, context, issue);
  }

  protected void addHintIfNotEmpty(Item umi, HintSet hints, List values) {
    // The hint is added only when the item has at least one attachment.
    if (values.isEmpty()) {
      return;
    }
    Hints.add(hints, HAS_ATTACHMENTS_HINT);
  }

  public Object extractValue(Item umi, ServiceResolver resolver) {
    return loadAttachment(umi, resolver);
  }
}
