package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;

/**
 * The issue item type and its key attribute, as sync finds stored issues by key.
 */
public class ItemFields {
  public static final DBItemType TYPE = IssueSchema.TYPE;
  public static final DBAttribute<String> KEY = IssueAttributes.KEY;

  /**
   * Columns of a download window record: its oldest and newest update times, the number of issues
   * at the oldest time and the last key among them.
   */
  public static final ColumnKey<java.util.Date> START_DATE = new ColumnKey<java.util.Date>("window.start", java.util.Date.class);
  public static final ColumnKey<java.util.Date> END_DATE = new ColumnKey<java.util.Date>("window.end", java.util.Date.class);
  public static final ColumnKey<Integer> COUNT = new ColumnKey<Integer>("window.count", Integer.class);
  public static final ColumnKey<String> LAST_KEY = new ColumnKey<String>("window.lastKey", String.class);
}
