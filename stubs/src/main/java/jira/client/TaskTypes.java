// Stand-in for the host application's layout framework: the item type of its task layout items.
package jira.client;

import com.almworks.items.api.DBItemType;

public class TaskTypes {
  public static final DBItemType ITEM_TYPE = new DBItemType("host:types:task");

  private TaskTypes() {
  }
}
