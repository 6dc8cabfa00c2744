// Stand-in for the host application's layout framework: the item type of its story layout items.
package jira.client;

import com.almworks.items.api.DBItemType;

public class StoryTypes {
  public static final DBItemType ITEM_TYPE = new DBItemType("host:types:story");

  private StoryTypes() {
  }
}
