// Stand-in for the host application's reference to one known item, written from its callers.
package jira.client;

import com.almworks.items.api.DBReader;
import com.almworks.items.api.ItemReference;

public class FixedItemReference implements ItemReference {
  private final long item;

  public FixedItemReference(long item) {
    this.item = item;
  }

  public long findItem(DBReader reader) {
    return item;
  }
}
