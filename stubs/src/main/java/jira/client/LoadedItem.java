// Stand-in for the host application's item loaded for display in the UI (its connection and model values), written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class LoadedItem {
  public static final TypedKey ROLE = TypedKey.create("loadedItem");

  private final long item;
  private final Connection connection;
  private final MetaInfo metaInfo;
  private final Map<Object, Object> modelValues = Collections15.hashMap();
  private SyncState syncState = SyncState.SYNC;

  public LoadedItem(long item, Connection connection, boolean readOnly) {
    this.item = item;
    this.connection = connection;
    this.metaInfo = new MetaInfo(readOnly);
  }

  public long getItem() {
    return item;
  }

  public Connection getConnection() {
    return connection;
  }

  public MetaInfo getMetaInfo() {
    return metaInfo;
  }

  /**
   * The value shown under the key, or null.
   */
  @SuppressWarnings("unchecked")
  public synchronized <T> T getModelValue(Object key) {
    return (T) modelValues.get(key);
  }

  public synchronized void setModelValue(Object key, Object value) {
    modelValues.put(key, value);
  }

  public SyncState getSyncState() {
    return syncState;
  }

  public void setSyncState(SyncState syncState) {
    this.syncState = syncState;
  }

  public static class MetaInfo {
    private final boolean readOnly;

    public MetaInfo(boolean readOnly) {
      this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
      return readOnly;
    }
  }
}
