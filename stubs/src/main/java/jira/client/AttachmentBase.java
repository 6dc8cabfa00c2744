// Stand-in for the host application's base of attachments shown in an attachments list, written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public abstract class AttachmentBase {
  public static final TypedKey<AttachmentBase> ROLE = TypedKey.create("attachment", AttachmentBase.class);

  public abstract String getName();

  public abstract void setName(String name);

  /**
   * The name the file has on the server, or null when it is not uploaded.
   */
  public abstract String getUploadedName();

  /**
   * True for an attachment that exists only locally.
   */
  public abstract boolean isLocal();
}
