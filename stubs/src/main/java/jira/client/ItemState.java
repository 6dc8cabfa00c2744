// Stand-in for the host application's item database facade: the life state of an item.
package jira.client;

import com.almworks.items.api.DBAttribute;

public enum ItemState {
  NEW, LOCAL, ACTIVE, DELETED;

  /** Where an item's state is kept; an item without it is ACTIVE. */
  public static final DBAttribute<ItemState> ATTRIBUTE = DBAttribute.create("sys:itemState", ItemState.class);

  public boolean isDeleted() {
    return this == DELETED;
  }

  public boolean isActive() {
    return this == ACTIVE;
  }
}
