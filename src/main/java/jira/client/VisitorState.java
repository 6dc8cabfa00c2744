package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Values that a NodeVisitor keeps while it walks one document (list prefix, current macro...), so
 * that one visitor instance can serve many documents.
 */
public class VisitorState {
  /**
   * Not synchronized, so a state should stay with one walk on one thread.
   */
  private final Map<TypedKey, Object> values = Collections15.hashMap();

  public Object get(TypedKey key) {
    return values.get(key);
  }

  public void put(TypedKey key, Object value) {
    values.put(key, value);
  }

  public Object remove(TypedKey key) {
    return values.remove(key);
  }
}
