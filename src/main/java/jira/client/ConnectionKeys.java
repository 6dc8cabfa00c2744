package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Set;

/**
 * Attributes of a connection's item in the item database.
 */
public class ConnectionKeys {
  /** When the newest known issue was created, in milliseconds. */
  public static final DBAttribute<Long> LAST_CREATED = DBAttribute.create("jira:connection:lastCreated", Long.class);
  /** The key of the newest known issue. */
  public static final DBAttribute<String> LAST_ISSUE_KEY = DBAttribute.create("jira:connection:lastIssueKey", String.class);
  /** Items of issues that the connection syncs besides its query: a Set of item ids. */
  public static final DBAttribute<Set> EXTRA_ITEMS = DBAttribute.create("jira:connection:extraItems", Set.class);

  private ConnectionKeys() {
  }
}
