package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * An AttributeStore in memory; it lives as long as the object. Putting null removes a value.
 */
public class MemoryStateStorage implements AttributeStore {
  /**
   * Raw maps: a TypedKey reads and writes its own entry, and attributes holds strings by name.
   */
  private final Map values = Collections15.hashMap();
  private final Map attributes = Collections15.hashMap();
  private FormParams state;

  public synchronized <T> T get(TypedKey<T> key) {
    return key.getFrom(values);
  }

  public synchronized <T> void put(TypedKey<T> key, T value) {
    // A null value removes the key rather than being stored.
    if (value == null)
      values.remove(key);
    else
      key.putTo(values, value);
  }

  public synchronized String getAttribute(String name) {
    return (String) attributes.get(name);
  }

  public synchronized void setAttribute(String name, String value) {
    // Unlike put, a null value is stored under the name here.
    attributes.put(name, value);
  }

  public synchronized void removeAttribute(String name) {
    attributes.remove(name);
  }

  /**
   * A copy is kept, so later changes of the caller's params do not change the saved state.
   */
  public synchronized void save(FormParams state) {
    this.state = state == null ? null : FormParams.copy(state);
  }

  public synchronized FormParams load() {
    // A new copy on each load, so callers cannot change the saved state.
    return state == null ? null : FormParams.copy(state);
  }
}
