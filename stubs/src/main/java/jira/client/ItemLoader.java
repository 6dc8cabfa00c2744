// Stand-in for the host application's loader of stored items for reading.
package jira.client;

import java.util.List;

import com.almworks.integers.LongList;
import com.almworks.items.api.DBReader;
import org.almworks.util.Collections15;

public class ItemLoader {
  private final DBReader reader;

  private ItemLoader(DBReader reader) {
    this.reader = reader;
  }

  public static ItemLoader of(DBReader reader) {
    return new ItemLoader(reader);
  }

  /**
   * The items, in the order of the ids, read through the reader.
   */
  @SuppressWarnings("unchecked")
  public <T extends Item> List<T> load(LongList items) {
    List<T> result = Collections15.arrayList();
    for (int i = 0; i < items.size(); i++)
      result.add((T) new StoredItem(reader, items.get(i)));
    return result;
  }
}
