/*
 * Turns a field descriptor item into a DataLoader in two lookups: the descriptor's item reference
 * is resolved to a database attribute and narrowed to the subclass's value class, then a text is
 * taken from the descriptor. If either lookup gives null, load returns null and createLoader is
 * never called.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.util.BadUtil;

public abstract class AttributeLoader {
  private final Class valueClass;

  public AttributeLoader(Class valueClass) {
    this.valueClass = valueClass;
  }

  public DataLoader load(Item descriptor) {
    DBAttribute<?> attribute = findAttribute(descriptor, valueClass);
    if (attribute == null)
      return null;
    String value = findValueText(descriptor);
    if (value == null)
      return null;
    return createLoader(value, attribute);
  }

  protected abstract DataLoader createLoader(String value, DBAttribute<?> attribute);

  private static DBAttribute<?> findAttribute(Item descriptor, Class valueClass) {
    DBAttribute<?> attribute = BadUtil.getAttribute(descriptor.getReader(), (Long) descriptor.getValue(FieldAttributes.fieldItemRef));
    if (attribute == null)
      return null;
    return BadUtil.castScalar(valueClass, attribute);
  }

  private static String findValueText(Item descriptor) {
    String name = (String) descriptor.getValue(FieldAttributes.fieldName);
    String owner = (String) descriptor.getValue(FieldAttributes.fieldOwner);
    // The owner wins when both are set, and the name is used only when the owner is null; for
    // example, name "Sprint" with owner null gives "Sprint".
    return owner == null ? name : owner;
  }
}
