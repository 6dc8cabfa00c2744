// Stand-in for the maker's item database library (com.almworks.items.dp): items whose reference attribute points at an identified object, written from its callers.
package com.almworks.items.dp;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBIdentifiedObject;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;

public class DPEqualsIdentified extends DP {
  private final DBAttribute<Long> attribute;
  private final DBIdentifiedObject object;

  private DPEqualsIdentified(DBAttribute<Long> attribute, DBIdentifiedObject object) {
    this.attribute = attribute;
    this.object = object;
  }

  public static DPEqualsIdentified create(DBAttribute<Long> attribute, DBIdentifiedObject object) {
    return new DPEqualsIdentified(attribute, object);
  }

  public boolean accept(long item, DBReader reader) {
    long target = reader.findMaterialized(object);
    Long value = reader.getValue(item, attribute);
    return target > 0 && value != null && value == target;
  }
}
