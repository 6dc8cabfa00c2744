// Stand-in for the host application's item database facade: finds items by id.
package jira.client;

import com.almworks.items.api.DBReader;

public class ItemLookup {
  public static Item load(DBReader reader, long id) {
    return new Item(reader, id);
  }

  /**
   * The issue type item with the id as a key, or null when the reader has no such item.
   */
  public static IssueTypeKey find(ProviderServices services, com.almworks.items.api.DBItemType type, Long id) {
    DBReader reader = services.getReader();
    if (id == null || reader.getValues(id).isEmpty())
      return null;
    return new IssueTypeKey(id, Boolean.TRUE.equals(reader.getValue(id, IssueType.SUBTASK)));
  }
}
