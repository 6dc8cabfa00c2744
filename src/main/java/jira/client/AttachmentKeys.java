/*
 * Declares the typed keys under which an attachment's order, type, type icon, file name, file URL
 * and MIME type are stored in a key group.
 */
package jira.client;

/**
 * Keys for Attachments.
 */
public class AttachmentKeys extends ConfigBase {
  /**
   * The order is the only integer-valued key here.
   */
  public static final ConfigKey<Integer> attachmentOrder = ConfigKey.integerKey("ATTACHMENT.ORDER");
  public static final ConfigKey<String> attachmentType = ConfigKey.stringKey("ATTACHMENT.TYPE");
  public static final ConfigKey<String> typeIconUrl = ConfigKey.stringKey("TYPE_ICON_URL");

  public static final ConfigKey<String> fileName = ConfigKey.stringKey("FILE_NAME");
  public static final ConfigKey<String> fileUrl = ConfigKey.stringKey("FILE_URL");

  public static final ConfigKey<String> mimeType = ConfigKey.stringKey("MIME_TYPE");
}
