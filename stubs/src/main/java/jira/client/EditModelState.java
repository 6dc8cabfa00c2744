// Stand-in for the host application's state of an item editor: the attribute values being edited.
package jira.client;

import java.util.Map;

import com.almworks.items.api.DBAttribute;
import org.almworks.util.Collections15;

public class EditModelState {
  private final Map<DBAttribute, Object> values = Collections15.hashMap();

  public EditModelState() {
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> T getValue(DBAttribute<T> attribute) {
    return (T) values.get(attribute);
  }

  public synchronized void setValue(DBAttribute attribute, Object value) {
    if (value == null)
      values.remove(attribute);
    else
      values.put(attribute, value);
  }
}
