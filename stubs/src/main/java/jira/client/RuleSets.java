// Stand-in for the host application's rule sets applied to every downloaded issue: the default set keeps
// the issue's comment, attachment and link items, one for each the server lists (the connector's rules
// then fill in the comments).
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class RuleSets {
  public static final IssueDataTransform DEFAULT = new IssueDataTransform() {
    public void transform(IssueData data, ItemRef target) {
      Transaction trans = target.getTransaction();
      if (data.getValue(IssueField.comments) != null)
        for (Comment comment : (List<Comment>) data.getValue(IssueField.comments))
          if (comment.getId() > 0)
            trans.findOrCreate(CommentKeys.TYPE, CommentKeys.ISSUE, target, CommentKeys.ID, Integer.valueOf(comment.getId()));
      if (data.getValue(IssueField.attachments) != null)
        storeAttachments(trans, (List<Attachment>) data.getValue(IssueField.attachments), target);
      if (data.getValue(IssueField.links) != null)
        storeLinks(trans, (List<ServerLink>) data.getValue(IssueField.links), target);
    }

    public void prepare(ChangeEvent event) {
    }

    public void transformWithContext(SyncHelper ctx, ItemRef target) {
    }
  };

  private RuleSets() {
  }

  /**
   * One attachment item of the issue for each server attachment (by its address); the others of the
   * issue that are on the server no more are marked removed.
   */
  private static void storeAttachments(Transaction trans, List<Attachment> attachments, ItemRef issue) {
    List<Long> kept = Collections15.arrayList();
    for (Attachment attachment : attachments) {
      Item item = trans.findOrCreate(AttachmentAttributes.attachmentType, AttachmentAttributes.attachmentRef, issue,
        AttachmentAttributes.attachmentUrl, attachment.getUrl());
      item.setValue(AttachmentAttributes.name, attachment.getFileName());
      item.setValue(AttachmentAttributes.attachmentSize, attachment.getSize());
      item.setValue(AttachmentAttributes.attachmentAuthor, attachment.getAuthor());
      item.setValue(AttachmentAttributes.attachmentDate, attachment.getDateString());
      kept.add(item.getId());
    }
    for (Item old : trans.getChildren(AttachmentAttributes.attachmentType, AttachmentAttributes.attachmentRef, trans.item(issue.getItem())).getItems())
      if (!kept.contains(old.getId()) && old.getValue(AttachmentAttributes.attachmentUrl) != null)
        old.setValue(Transaction.REMOVED, Boolean.TRUE);
  }

  /**
   * One link item for each server link: this issue and the opposite one (found by id, or kept by id
   * and key until it is synced) on the sides the direction gives, and the link type (with its name
   * for the direction).
   */
  private static void storeLinks(Transaction trans, List<ServerLink> links, ItemRef issue) {
    for (ServerLink link : links) {
      LinkAttribute side = LinkSchema.attributeForDirection(link.getDirection());
      LinkAttribute other = LinkSchema.oppositeAttributeForDirection(link.getDirection());
      if (side == null)
        continue;
      Item opposite = trans.getOrCreate(IssueSchema.TYPE, IssueAttributes.ID, Integer.valueOf(link.getOppositeIssueId()));
      if (opposite.getValue(IssueAttributes.KEY) == null)
        opposite.setValue(IssueAttributes.KEY, link.getOppositeIssueKey());
      Item type = trans.findOrCreate(LinkTypeKeys.TYPE, LinkTypeKeys.id, Integer.valueOf(link.getLinkTypeId()));
      type.updateValue(JiraDbAccess.attributeOf(LinkTypeKeys.name), link.getLinkTypeName());
      type.updateValue(JiraDbAccess.attributeOf(link.getDirection() == LinkDirection.OUTWARD ? LinkTypeKeys.outwardName
        : LinkTypeKeys.inwardName), link.getDescription());
      Item item = trans.addValue(new MasterAttribute(LinkSchema.linkItemType).with(side, issue.getItem()).with(other, opposite.getId()),
        LinkSchema.linkTypeAttribute, type.getId());
      // a local link that the upload sent is the server's now
      if (item.isRemoved() && item.getValue(SyncState.ATTRIBUTE) == SyncState.NEW) {
        item.setValue(SyncState.ATTRIBUTE, null);
        item.setValue(Transaction.REMOVED, null);
      }
    }
  }
}
