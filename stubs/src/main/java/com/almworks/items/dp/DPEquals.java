// Stand-in for the maker's item database library (com.almworks.items.dp): items whose attribute equals a value, written from its callers.
package com.almworks.items.dp;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;

import org.almworks.util.Util;

public class DPEquals<T> extends DP {
  private final DBAttribute<T> attribute;
  private final T value;

  private DPEquals(DBAttribute<T> attribute, T value) {
    this.attribute = attribute;
    this.value = value;
  }

  public static <T> DPEquals<T> create(DBAttribute<T> attribute, T value) {
    return new DPEquals<T>(attribute, value);
  }

  public boolean accept(long item, DBReader reader) {
    return Util.equals(reader.getValue(item, attribute), value);
  }

  /**
   * Items whose attribute holds one of the values.
   */
  public static DP equalOneOf(final DBAttribute<Long> attribute, final com.almworks.integers.LongList values) {
    return new DP() {
      public boolean accept(long item, DBReader reader) {
        Long value = reader.getValue(item, attribute);
        return value != null && values.contains(value);
      }
    };
  }
}
