package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;

/**
 * The stored issue entity: its item type and server id.
 */
public class Issue {
  public static final DBItemType DB_TYPE = IssueSchema.TYPE;
  public static final DBAttribute<Integer> ID = IssueSchema.ID;
}
