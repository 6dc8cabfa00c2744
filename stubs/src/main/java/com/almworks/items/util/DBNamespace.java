// Stand-in for the maker's item database library (com.almworks.items.util): a namespace that attribute and type ids are made unique in.
package com.almworks.items.util;

import com.almworks.items.api.DBAttribute;

public class DBNamespace {
  private final String id;

  private DBNamespace(String id) {
    this.id = id;
  }

  public static DBNamespace moduleNs(String module) {
    return new DBNamespace(module);
  }

  public DBNamespace subNs(String name) {
    return new DBNamespace(id + "." + name);
  }

  /**
   * The full id of a name in this namespace.
   */
  public String idOf(String name) {
    return id + ":" + name;
  }

  /**
   * A text attribute; the display name and the propagation flag are kept by the real library only.
   */
  public DBAttribute<String> string(String name, String displayName, boolean propagate) {
    return DBAttribute.create(idOf(name), String.class);
  }

  public String getId() {
    return id;
  }

  public String toString() {
    return id;
  }
}
