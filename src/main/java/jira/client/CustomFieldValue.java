/*
 * Holds one custom field's id, name, single value and list of values, and compares instances by
 * value.
 */
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

public class CustomFieldValue {
  private final String id;
  private final String name;
  private final String value;
  private final List values;

  public CustomFieldValue(String id, String name, String value, List values) {
    this.id = id;
    this.name = name;
    this.value = value;
    this.values = Collections15.arrayList(values);
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /**
   * Returns the stored list itself, not a copy, so callers share it.
   */
  public List getValues() {
    return values;
  }

  @Override
  public String toString() {
    return id + ' ' + name + ' ' + value + ' ' + values;
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) return true;
    if(o == null || getClass() != o.getClass()) return false;
    CustomFieldValue cfv = (CustomFieldValue) o;
    if(id != null ? !id.equals(cfv.id) : cfv.id != null) return false;
    if(name != null ? !name.equals(cfv.name) : cfv.name != null) return false;
    if(value != null ? !value.equals(cfv.value) : cfv.value != null) return false;
    // The lists are compared as hash sets, so order and duplicates are ignored: values [a, b, a]
    // equal [b, a].
    if(values != null ?
       !Collections15.hashSet(values).equals(Collections15.hashSet(cfv.values)) :
       cfv.values != null) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the four parts with the usual 31 multiplier; the list contributes through
    // Util.setHashCode rather than its list hash, as equals compares it as a set.
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (value != null ? value.hashCode() : 0);
    result = 31 * result + (values != null ? Util.setHashCode(values) : 0);
    return result;
  }
}
