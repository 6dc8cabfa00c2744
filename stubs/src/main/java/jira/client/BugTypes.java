// Stand-in for the host application's layout framework: the item type of its bug layout items.
package jira.client;

import com.almworks.items.api.DBItemType;

public class BugTypes {
  public static final DBItemType ITEM_TYPE = new DBItemType("host:types:bug");

  private BugTypes() {
  }
}
