// Stand-in for the host application's key for values kept beside an item version while its reader is in use (not stored in the database).
package jira.client;

import java.util.Map;
import java.util.WeakHashMap;

import com.almworks.items.api.DBReader;
import org.almworks.util.Collections15;

public class ValueKey<T> {
  private final String name;
  private final Map<DBReader, Map<Long, T>> values = new WeakHashMap<DBReader, Map<Long, T>>();

  private ValueKey(String name) {
    this.name = name;
  }

  public static <T> ValueKey<T> create(String name) {
    return new ValueKey<T>(name);
  }

  public synchronized T read(ItemVersion version) {
    Map<Long, T> map = values.get(version.getReader());
    return map == null ? null : map.get(version.getId());
  }

  public synchronized void write(ItemVersion version, T value) {
    Map<Long, T> map = values.get(version.getReader());
    if (map == null) {
      map = Collections15.hashMap();
      values.put(version.getReader(), map);
    }
    map.put(version.getId(), value);
  }

  public String toString() {
    return name;
  }
}
