// Stand-in for the maker's item database library (com.almworks.items.util): attributes every synchronized item has, written from its callers.
package com.almworks.items.util;

import com.almworks.items.api.DBAttribute;

public class SyncAttributes {
  /** The connection item that an item belongs to. */
  public static final DBAttribute<Long> CONNECTION = DBAttribute.create("sys:connection", Long.class);

  private SyncAttributes() {
  }
}
