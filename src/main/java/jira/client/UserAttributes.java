package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of the local user items: the JIRA user name (login), as the sync stores it.
 */
public class UserAttributes {
  public static final DBAttribute<String> USER = JiraDbAccess.textAttributeOf(UserSchema.userIdAttribute);
  /**
   * An alias of USER, not a separate attribute: both read and write the same value.
   */
  public static final DBAttribute<String> USER_ID = USER;

  private UserAttributes() {
  }
}
