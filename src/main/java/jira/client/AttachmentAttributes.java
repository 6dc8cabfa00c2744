package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import com.almworks.items.util.DBNamespace;

/**
 * Database attributes for attachment items, built from the attachment key definitions.
 */
public class AttachmentAttributes {
  public static final DBItemType attachmentType = JiraDbAccess.itemTypeOf(AttachmentSchema.type);
  public static final DBAttribute attachmentRef = JiraDbAccess.attributeOf(AttachmentSchema.ref);
  public static final DBAttribute attachmentIssue = JiraDbAccess.textAttributeOf(AttachmentSchema.issue);
  public static final DBAttribute attachmentUrl = JiraDbAccess.textAttributeOf(AttachmentSchema.url);
  public static final DBAttribute attachmentSize = JiraDbAccess.textAttributeOf(AttachmentSchema.size);
  public static final DBAttribute attachmentDate = JiraDbAccess.textAttributeOf(AttachmentSchema.date);
  public static final DBAttribute attachmentAuthor = JiraDbAccess.textAttributeOf(AttachmentSchema.author);
  public static final DBAttribute attachmentMime = JiraDbAccess.textAttributeOf(AttachmentSchema.mime);
  public static final DBAttribute attachmentComment = JiraDbAccess.textAttributeOf(AttachmentSchema.comment);
  public static final DBAttribute attachmentFile = JiraDbAccess.attributeOf(AttachmentSchema.file);

  /**
   * The local file path lives in its own sub-namespace under the Jira namespace.
   */
  private static final DBNamespace attachmentNamespace = JiraDbAccess.jiraNamespace.subNs("attachments");
  /**
   * Holds the path of a local file for the attachment, separate from the server file attribute.
   */
  public static final DBAttribute localFileAttribute = attachmentNamespace.string("localFile", "Local File", true);
}
