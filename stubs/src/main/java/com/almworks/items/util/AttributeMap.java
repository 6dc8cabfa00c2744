// Stand-in for the maker's item database library (com.almworks.items.util): attribute values of one item, written from its callers.
package com.almworks.items.util;

import com.almworks.items.api.DBAttribute;

import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

public class AttributeMap {
  private final Map<DBAttribute, Object> values = Collections15.linkedHashMap();

  public <T> void put(DBAttribute<T> attribute, T value) {
    values.put(attribute, value);
  }

  @SuppressWarnings("unchecked")
  public <T> T get(DBAttribute<T> attribute) {
    return (T) values.get(attribute);
  }

  public boolean containsKey(DBAttribute attribute) {
    return values.containsKey(attribute);
  }

  public Set<DBAttribute> keySet() {
    return values.keySet();
  }
}
