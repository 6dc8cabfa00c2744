// Stand-in for the host application's sync request: full or incremental, with parameters by key.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class SyncRequest {
  private final boolean fullSync;
  private final Map<TypedKey, Object> parameters = Collections15.hashMap();

  public SyncRequest(boolean fullSync) {
    this.fullSync = fullSync;
  }

  public boolean isFullSync() {
    return fullSync;
  }

  public Object get(TypedKey key) {
    return parameters.get(key);
  }

  public void put(TypedKey key, Object value) {
    parameters.put(key, value);
  }
}
