package jira.client;

import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The custom-field kinds a connection knows, by the field's kind (FieldAttributes.KEY, the server's
 * key of its type).
 */
public class FieldDescriptors {
  private final Map<String, FieldBinding> bindings = Collections15.hashMap();

  public void add(String valueType, FieldBinding binding) {
    // A later binding for the same kind replaces the earlier one.
    bindings.put(valueType, binding);
  }

  /**
   * The kinds the custom-field sync stores.
   */
  public static FieldDescriptors of(CustomFieldSync sync) {
    FieldDescriptors descriptors = new FieldDescriptors();
    // The sync's map is copied at call time, so later changes to it are not seen. Its keys must be
    // Strings and its values FieldBindings, or the casts fail.
    for (Iterator it = sync.fieldsByKey.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      descriptors.add((String) entry.getKey(), (FieldBinding) entry.getValue());
    }
    return descriptors;
  }

  /**
   * The binding for the kind of the stored field, or null when the field's kind is not known.
   */
  public FieldBinding find(Item field) {
    // A null field, or one without a kind, gives null, just like an unknown kind.
    String kind = field == null ? null : (String) field.getValue(FieldAttributes.KEY);
    return kind == null ? null : bindings.get(kind);
  }
}
