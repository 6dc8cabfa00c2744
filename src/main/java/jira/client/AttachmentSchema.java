/*
 * Declares the attachment item type and its attributes as shared constants. Each attribute is
 * built with a dotted "attachment." id and a null second argument.
 */
package jira.client;

/**
 * Schema of attachment items (type and attributes), which AttachmentAttributes binds to the database.
 */
public class AttachmentSchema {
  public static final MasterAttribute type = MasterAttribute.begin("types.attachment").build();
  /**
   * The ref and file attributes are built as references; every other attribute here is built as
   * text.
   */
  public static final LinkAttribute ref = LinkAttribute.ref("attachment.ref", null);
  public static final LinkAttribute issue = LinkAttribute.text("attachment.issue", null);
  public static final LinkAttribute url = LinkAttribute.text("attachment.url", null);
  public static final LinkAttribute size = LinkAttribute.text("attachment.size", null);
  public static final LinkAttribute date = LinkAttribute.text("attachment.date", null);
  public static final LinkAttribute author = LinkAttribute.text("attachment.author", null);
  public static final LinkAttribute mime = LinkAttribute.text("attachment.mime", null);
  public static final LinkAttribute comment = LinkAttribute.text("attachment.comment", null);
  public static final LinkAttribute file = LinkAttribute.ref("attachment.file", null);
}
