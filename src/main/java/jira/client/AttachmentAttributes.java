package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import com.almworks.items.util.DBNamespace;

/**
 * Database attributes for attachment items, built from the attachment key definitions.
 */
public class AttachmentAttributes {
  public static final DBItemType attachmentType = JiraDbAccess.itemTypeOf(AttachmentKeys.type);
  public static final DBAttribute attachmentRef = JiraDbAccess.attributeOf(AttachmentKeys.ref);
  public static final DBAttribute attachmentIssue = JiraDbAccess.textAttributeOf(AttachmentKeys.issue);
  public static final DBAttribute attachmentUrl = JiraDbAccess.textAttributeOf(AttachmentKeys.url);
  public static final DBAttribute attachmentSize = JiraDbAccess.textAttributeOf(AttachmentKeys.size);
  public static final DBAttribute attachmentDate = JiraDbAccess.textAttributeOf(AttachmentKeys.date);
  public static final DBAttribute attachmentAuthor = JiraDbAccess.textAttributeOf(AttachmentKeys.author);
  public static final DBAttribute attachmentMime = JiraDbAccess.textAttributeOf(AttachmentKeys.mime);
  public static final DBAttribute attachmentComment = JiraDbAccess.textAttributeOf(AttachmentKeys.comment);
  public static final DBAttribute attachmentFile = JiraDbAccess.attributeOf(AttachmentKeys.file);

  /**
   * The local file path lives in its own sub-namespace under the Jira namespace.
   */
  private static final DBNamespace attachmentNamespace = JiraDbAccess.jiraNamespace.subNs("attachments");
  /**
   * Holds the path of a local file for the attachment, separate from the server file attribute.
   */
  public static final DBAttribute localFileAttribute = attachmentNamespace.string("localFile", "Local File", true);
}
