// Stand-in for the host application's item database facade: finds items by id.
package jira.client;

import com.almworks.items.api.DBReader;

public class ItemLookup {
  public static Item load(DBReader reader, long id) {
    return new Item(reader, id);
  }
}
