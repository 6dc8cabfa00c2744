/*
 * Holds the item type and attributes for attachment items, resolved once at class load from the
 * attachment schema. It also holds a local-file string attribute in an attachments sub-namespace,
 * and a set of typed attributes created by id.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import com.almworks.items.util.DBNamespace;

public class AttachmentAttributes {
  /**
   * ref and file are taken through attributeOf, while the other schema attributes go through
   * textAttributeOf.
   */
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
   * This is a sub-namespace of the Jira namespace, so the local file attribute's id sits apart
   * from the schema-derived ones.
   */
  private static final DBNamespace attachmentNamespace = JiraDbAccess.jiraNamespace.subNs("attachments");
  /**
   * A string attribute for the attachment's local file path.
   */
  public static final DBAttribute localFileAttribute = attachmentNamespace.string("localFile", "Local File", true);

  /**
   * Attributes of an attachment item as the attachments list reads it: the uploaded file name,
   * the shown name and path, its description, creation time, size text, local file path, author
   * item and order.
   */
  public static final DBAttribute<String> originalName = DBAttribute.create("jira:attachment:originalName", String.class);
  public static final DBAttribute<String> name = DBAttribute.create("jira:attachment:name", String.class);
  public static final DBAttribute<String> pathOverride = DBAttribute.create("jira:attachment:pathOverride", String.class);
  public static final DBAttribute<String> description = DBAttribute.create("jira:attachment:description", String.class);
  /**
   * Unlike the text attributes above, created is typed as java.util.Date, so readers get a date
   * value rather than text.
   */
  public static final DBAttribute<java.util.Date> created = DBAttribute.create("jira:attachment:created", java.util.Date.class);
  public static final DBAttribute<String> size = DBAttribute.create("jira:attachment:size", String.class);
  /**
   * This is the same object as localFileAttribute, not a second attribute, so reads and writes
   * through either name reach the same value.
   */
  public static final DBAttribute localPath = localFileAttribute;
  public static final DBAttribute<Long> userId = DBAttribute.create("jira:attachment:userId", Long.class);
  public static final DBAttribute<Integer> order = DBAttribute.create("jira:attachment:order", Integer.class);
}
