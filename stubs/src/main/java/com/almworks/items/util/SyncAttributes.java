// Stand-in for the maker's item database library (com.almworks.items.util): attributes every synchronized item has, written from its callers.
package com.almworks.items.util;

import com.almworks.items.api.DBAttribute;

public class SyncAttributes {
  /** The connection item that an item belongs to. */
  public static final DBAttribute<Long> CONNECTION = DBAttribute.create("sys:connection", Long.class);

  /** The download stage of an item (DownloadStage db value). */
  public static final DBAttribute<Integer> ITEM_DOWNLOAD_STAGE = DBAttribute.create("sys:downloadStage", Integer.class);

  /** The id of the item on the server; local items not yet uploaded have none. */
  public static final DBAttribute<Object> SERVER_ID = DBAttribute.create("sys:serverId", Object.class);

  /** An item hidden from the user's views (a draft not yet complete). */
  public static final DBAttribute<Boolean> INVISIBLE = DBAttribute.create("sys:invisible", Boolean.class);

  private SyncAttributes() {
  }

  /** The id of a connection, on the connection item. */
  public static final DBAttribute<String> CONNECTION_ID = DBAttribute.create("sys:connectionId", String.class);

  /**
   * Whether the attribute keeps a server copy beside the local value; the in-memory database keeps no such copies.
   */
  public static boolean isShadowable(DBAttribute attribute, com.almworks.items.api.DBReader reader) {
    return false;
  }
}
