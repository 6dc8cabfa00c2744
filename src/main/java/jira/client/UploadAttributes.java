package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of local items that wait for upload.
 */
public class UploadAttributes {
  /** Set on a local item (such as a new comment) until it has been uploaded. */
  public static final DBAttribute<Boolean> PENDING = DBAttribute.create("jira:upload:pending", Boolean.class);
}
