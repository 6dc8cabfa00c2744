package jira.client;

import com.almworks.items.api.DBItemType;

/**
 * The item types of the connector's database items.
 */
public class ItemTypes {
  /**
   * This is the same object as IssueSchema.TYPE, so either name selects the same items.
   */
  public static final DBItemType ISSUE = IssueSchema.TYPE;

  public static final DBItemType ISSUE_TYPE = IssueType.DB_TYPE;
}
