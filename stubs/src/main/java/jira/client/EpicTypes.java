// Stand-in for the host application's layout framework: the item type of its epic layout items.
package jira.client;

import com.almworks.items.api.DBItemType;

public class EpicTypes {
  public static final DBItemType ITEM_TYPE = new DBItemType("host:types:epic");

  private EpicTypes() {
  }
}
