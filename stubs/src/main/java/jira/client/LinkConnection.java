// Stand-in for the host application's registry of connection items, and the connection of a link target.
package jira.client;

import java.util.Map;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

import org.almworks.util.Collections15;

public class LinkConnection {
  public static final Registry REGISTRY = new Registry();
  /** Attribute of a link target: the newest version its connection accepts. */
  public static final DBAttribute<Long> ACCEPTED_VERSION = DBAttribute.create("sys:link:acceptedVersion", Long.class);

  private final Long acceptedVersion;

  private LinkConnection(Long acceptedVersion) {
    this.acceptedVersion = acceptedVersion;
  }

  /**
   * Null when the item has nothing stored for it.
   */
  public static LinkConnection load(DBReader reader, long item) {
    Long version = reader.getValue(item, ACCEPTED_VERSION);
    return version == null ? null : new LinkConnection(version);
  }

  public boolean accepts(Object version) {
    return version instanceof Long && (Long) version <= acceptedVersion;
  }

  public static class Registry {
    private final Map<Object, Long> items = Collections15.hashMap();

    public synchronized void register(Object connection, long item) {
      items.put(connection, item);
    }

    /**
     * The item of the connection; 0 when none is registered.
     */
    public synchronized long findItem(Object connection) {
      Long item = items.get(connection);
      return item == null ? 0 : item;
    }
  }
}
