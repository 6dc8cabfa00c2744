// Stand-in for the host application's layout framework: common layout items and the connection's field layout.
package jira.client;

import com.almworks.items.api.DBItemType;

public class CommonFilters {
  public static final DBItemType ITEM_TYPE = new DBItemType("host:types:filter");
  public static final String SEPARATOR = "--";
  /** The connection's field layout (a list of fields and separators), on the connection item. */
  public static final ItemValueKey FIELD_LAYOUT = new ItemValueKey("host:connection:fieldLayout");

  private CommonFilters() {
  }
}
