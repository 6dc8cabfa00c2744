// Stand-in for the host application's settings of a connection: typed values by key.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class SettingsSource {
  private final Map values = Collections15.hashMap();

  public <T> T get(TypedKey<T> key) {
    return (T) values.get(key);
  }

  public <T> void put(TypedKey<T> key, T value) {
    values.put(key, value);
  }
}
