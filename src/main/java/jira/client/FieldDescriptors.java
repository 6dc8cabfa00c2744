package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The custom-field kinds a connection knows, by the value type of the field (FieldAttributes.fieldValueType).
 */
public class FieldDescriptors {
  private final Map<String, FieldBinding> bindings = Collections15.hashMap();

  public void add(String valueType, FieldBinding binding) {
    bindings.put(valueType, binding);
  }

  /**
   * The binding for the kind of the stored field, or null when the field's kind is not known.
   */
  public FieldBinding find(Item field) {
    String valueType = field == null ? null : (String) field.getValue(FieldAttributes.fieldValueType);
    return valueType == null ? null : bindings.get(valueType);
  }
}
