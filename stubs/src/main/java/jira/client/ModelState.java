// Stand-in for the host application's snapshot of an editor's attribute values, written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Map;

import org.almworks.util.Collections15;

public class ModelState {
  private final Map<DBAttribute, Object> values = Collections15.hashMap();

  @SuppressWarnings("unchecked")
  public synchronized <T> T getValue(DBAttribute<T> attribute) {
    return (T) values.get(attribute);
  }

  public synchronized void setValue(DBAttribute attribute, Object value) {
    values.put(attribute, value);
  }
}
