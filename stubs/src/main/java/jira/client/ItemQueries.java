// Stand-in for the host application's item queries: the items that belong to a referenced connection.
package jira.client;

import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;
import com.almworks.items.api.ItemReference;
import com.almworks.items.util.SyncAttributes;

public class ItemQueries {
  public static final ItemQueries ITEMS = new ItemQueries();

  private ItemQueries() {
  }

  public DP forReference(final ItemReference reference) {
    return new DP() {
      public boolean accept(long item, DBReader reader) {
        long owner = reference.findItem(reader);
        Long connection = reader.getValue(item, SyncAttributes.CONNECTION);
        return owner > 0 && connection != null && connection == owner;
      }
    };
  }
}
