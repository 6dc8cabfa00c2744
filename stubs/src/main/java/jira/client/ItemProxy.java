// Stand-in for the host application's item-type handle: the item type of one kind of stored entity.
package jira.client;

import com.almworks.items.api.DBItemType;

public class ItemProxy extends DBItemType {
  public ItemProxy(String id) {
    super(id);
  }
}
