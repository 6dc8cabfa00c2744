package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;

/**
 * The issue item type of the local item database and the attribute holding the JIRA issue id.
 */
public class IssueSchema {
  public static final DBItemType TYPE = new DBItemType("jira:type:issue");
  /**
   * The JIRA issue id is an Integer, apart from the local item's long id.
   */
  public static final DBAttribute<Integer> ID = DBAttribute.create("jira:issue:id", Integer.class);

  private IssueSchema() {
  }
}
