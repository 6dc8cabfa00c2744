// Stand-in for the maker's item database library (com.almworks.items.dp): items that have a value of the attribute.
package com.almworks.items.dp;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;

public class DPNotNull extends DP {
  private final DBAttribute attribute;

  private DPNotNull(DBAttribute attribute) {
    this.attribute = attribute;
  }

  public static DPNotNull create(DBAttribute attribute) {
    return new DPNotNull(attribute);
  }

  public boolean accept(long item, DBReader reader) {
    return reader.getValue(item, attribute) != null;
  }
}
