package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * The issue attributes that hold a choice from a server list.
 */
public class ListAttributes {
  /** The priority item. */
  public static final DBAttribute<Long> priority = ItemAttributes.PRIORITY;

  private ListAttributes() {
  }
}
