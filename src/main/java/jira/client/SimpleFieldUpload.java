package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Uploads of plain text fields such as the description.
 */
public class SimpleFieldUpload {
  /**
   * Only static members; the private constructor keeps it from being instantiated elsewhere.
   */
  private SimpleFieldUpload() {
  }

  /**
   * The field is uploaded with UPDATE when the local text differs from the server's.
   */
  public static Action createUpdater(DBAttribute attribute, IssueField field) {
    return SingleValueUpload.createPlain(attribute, field);
  }
}
