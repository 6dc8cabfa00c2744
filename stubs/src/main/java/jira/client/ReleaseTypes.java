// Stand-in for the host application's layout framework: the item type of its release layout items.
package jira.client;

import com.almworks.items.api.DBItemType;

public class ReleaseTypes {
  public static final DBItemType ITEM_TYPE = new DBItemType("host:types:release");

  private ReleaseTypes() {
  }
}
