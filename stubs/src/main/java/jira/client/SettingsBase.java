// Stand-in for the host application's typed settings container: values in a map under TypedKeys.
package jira.client;

import java.util.Collections;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class SettingsBase {
  protected final Map values = Collections.synchronizedMap(Collections15.hashMap());

  public <T> T get(TypedKey<T> key) {
    return key.getFrom(values);
  }

  public <T> T getAttribute(TypedKey<T> key) {
    return get(key);
  }

  /**
   * Null removes the value.
   */
  public <T> void put(TypedKey<T> key, T value) {
    if (value == null)
      values.remove(key);
    else
      key.putTo(values, value);
  }

  private final Config config = new Config();

  /**
   * Named string values kept in the connection's configuration.
   */
  public Config getConfig() {
    return config;
  }

  public static class Config {
    private final Map strings = Collections.synchronizedMap(Collections15.hashMap());

    public String get(String name) {
      return (String) strings.get(name);
    }

    public void set(String name, String value) {
      if (value == null)
        strings.remove(name);
      else
        strings.put(name, value);
    }
  }
}
