package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.util.SyncAttributes;

/**
 * The user item of the connection an issue belongs to: the user the connection logs in as.
 */
public class CurrentIssue {
  /** Attribute of the connection item: its user's item. */
  public static final DBAttribute<Long> USER = ConnectionAttributes.USER;

  private CurrentIssue() {
  }

  /**
   * @return null when the issue has no connection or the connection no user
   */
  public static Long idOf(ItemVersion issue) {
    ItemVersion connection = issue.readReference(SyncAttributes.CONNECTION);
    return connection.getId() <= 0 ? null : (Long) connection.getValue(USER);
  }
}
