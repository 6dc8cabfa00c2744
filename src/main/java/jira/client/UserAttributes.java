package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of the local user items: the JIRA user name.
 */
public class UserAttributes {
  public static final DBAttribute<String> USER = DBAttribute.create("jira:user:name", String.class);
  public static final DBAttribute<String> USER_ID = USER;

  private UserAttributes() {
  }
}
