// Stand-in for the host application's source of item versions that an editor loads its values from, written from its callers.
package jira.client;

import com.almworks.integers.LongList;
import com.almworks.items.api.DBReader;

import java.util.List;

import org.almworks.util.Collections15;

public class VersionSource {
  private final DBReader reader;

  public VersionSource(DBReader reader) {
    this.reader = reader;
  }

  public DBReader getReader() {
    return reader;
  }

  public ItemVersion forItem(long item) {
    return new ItemVersion(reader, item);
  }

  public List forItems(LongList items) {
    List result = Collections15.arrayList();
    for (int i = 0; i < items.size(); i++)
      result.add(forItem(items.get(i)));
    return result;
  }
}
